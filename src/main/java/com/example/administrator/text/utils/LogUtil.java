package com.example.administrator.text.utils;

import android.util.Log;

public class LogUtil {
    private static boolean mLogEnabled = true;
    private static String mStringTag = "app3c";

    /**
     * Logs at error level only while mLogEnabled is true; an empty tag falls back to the default tag.
     */
    public static void eE(String stringTag, String stringMessage) {
        if (mLogEnabled) {
            if (stringTag.equals("")){
                Log.e(mStringTag, "" + stringMessage);
            }else {
                Log.e("" + stringTag, "" + stringMessage);
            }
        }
    }


}
