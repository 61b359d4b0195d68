/*
 * Activity that fills its layout with a WebView, enables JavaScript and loads the chat URL from a
 * string resource, keeping followed links inside the view.
 */
package drive.com.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import drive.com.sampledrive.R;

/**
 * The chat with the firm: its chat page.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        WebView webView = (WebView) findViewById(R.id.chatWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.chatUrl));
    }
}
