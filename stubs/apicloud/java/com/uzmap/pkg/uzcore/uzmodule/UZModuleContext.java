package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine (stubs/): one call of a module method from a page, with its
 * arguments and the page's callback.
 */
public class UZModuleContext {
    /** The page's callback for one call. */
    public interface Callback {
        void onResult(boolean success, JSONObject ret);
    }

    private final JSONObject mArgs;
    private final Callback mCallback;

    public UZModuleContext(JSONObject args, Callback callback) {
        mArgs = args;
        mCallback = callback;
    }

    public String optString(String name, String fallback) {
        return mArgs.optString(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return mArgs.optInt(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mArgs.optBoolean(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return mArgs.optJSONArray(name);
    }

    public void success(JSONObject ret) {
        mCallback.onResult(true, ret);
    }

    public void error(JSONObject err) {
        mCallback.onResult(false, err);
    }
}
