package com.mitario.baseapp.main.news;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages that WebLocalView shows, and the links tapped in them, inside its WebView
 * instead of handing them to a browser.
 */
public class WebViewLocal extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
