package com.uzmap.pkg.openapi;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine (stubs/): an Activity that shows one page and passes events
 * between the page and native code.
 */
public class ExternalActivity extends Activity {
    private final WebViewProvider mWebView = new WebViewProvider();

    public void addHtml5EventListener(Html5EventListener listener) {
        mWebView.addListener(listener);
    }

    public void sendEventToHtml5(String eventName, JSONObject extra) {
        mWebView.receive(eventName, extra);
    }

    public WebViewProvider getWebViewProvider() {
        return mWebView;
    }
}
