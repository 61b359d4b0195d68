/*
 * Fragment that loads the URL given to newInstance into a WebView with JavaScript enabled. The URL
 * travels in the arguments bundle, so it is still there when the system recreates the fragment.
 */
package drive.com;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import drive.com.model.BaseFragment;
import drive.com.sampledrive.R;

/**
 * Shows one web page; links followed inside it stay in it.
 */
public class WebFragment extends BaseFragment {
    private static final String ARG_URL = "url";

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the view handle navigation itself instead of passing links
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // getArguments is set only when the fragment is made through newInstance.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }
}
