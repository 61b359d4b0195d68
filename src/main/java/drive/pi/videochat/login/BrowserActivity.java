/*
 * Shows a web page whose URL arrives as an intent extra, in a WebView with JavaScript enabled, and
 * covers the load with a progress dialog. A URL ending in "pdf" or "PDF" is wrapped in a viewer
 * URL instead of being loaded directly.
 */
package drive.pi.videochat.login;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import drive.pi.videochat.R;
import drive.pi.videochat.util.VideoConstants;

public class BrowserActivity extends AppCompatActivity {

    String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUrl = extras.getString(VideoConstants.WEBURLEXTRA);
        }
        WebView myWebView = (WebView) findViewById(R.id.webView);
        myWebView.setWebViewClient(new AppWebViewClients());
        myWebView.getSettings().setJavaScriptEnabled(true);
        // PDFs are shown through the embedded Google Docs viewer
        if (mUrl.endsWith("pdf") || mUrl.endsWith("PDF"))
            myWebView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(mUrl));
        else
            myWebView.loadUrl(mUrl);
    }

    /**
     * Shows its progress dialog as soon as it is constructed and dismisses it when a page finishes
     * loading.
     */
    public class AppWebViewClients extends WebViewClient {
        private ProgressDialog mProgress;

        public AppWebViewClients() {
            mProgress = new ProgressDialog(BrowserActivity.this);
            mProgress.setMessage("Loading Please wait...");
            mProgress.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps followed links inside this WebView
            // instead of passing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgress.dismiss();
        }
    }
}
