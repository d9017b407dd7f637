package com.uzmap.pkg.uzcore;

/**
 * Stand-in for the APICloud engine's web view (stubs/): the page that owns a module instance.
 */
public class UZWebView {
}
