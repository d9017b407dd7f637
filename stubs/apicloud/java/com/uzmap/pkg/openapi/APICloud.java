package com.uzmap.pkg.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the APICloud engine's entry point (stubs/): the real engine loads its widget here.
 * This one only logs that the application started it.
 */
public class APICloud {
    public static void initialize(Context context) {
        Log.i("APICloud", "engine initialised for " + context.getPackageName());
    }
}
