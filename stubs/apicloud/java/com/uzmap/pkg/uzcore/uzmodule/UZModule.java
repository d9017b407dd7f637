package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

/**
 * Stand-in for the APICloud engine's module base class (stubs/). Feature values, which the real
 * engine reads from the app's config.xml, come from the system property "feature.key".
 */
public class UZModule {
    public UZModule(UZWebView webView) {
    }

    public String getFeatureValue(String feature, String key) {
        return System.getProperty(feature + "." + key);
    }

    /** Resolves a page's path to a file path; an "fs://" path is taken from the working folder. */
    public String makeRealPath(String path) {
        return new File(path.startsWith("fs://") ? path.substring(5) : path).getAbsolutePath();
    }
}
