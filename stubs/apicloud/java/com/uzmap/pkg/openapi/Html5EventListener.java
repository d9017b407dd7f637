package com.uzmap.pkg.openapi;

/**
 * Stand-in for the APICloud engine (stubs/): a listener for the events that a page sends under
 * one name.
 */
public abstract class Html5EventListener {
    private final String mName;

    public Html5EventListener(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public abstract void onReceive(WebViewProvider webViewProvider, Object extra);
}
