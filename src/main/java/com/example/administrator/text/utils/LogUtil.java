package com.example.administrator.text.utils;

import android.util.Log;

public class LogUtil {
    private static boolean mJump = true;
    private static String mStringTag = "app3c";

    /**
     * Logs at error level only while mJump is true; an empty tag falls back to the default tag.
     */
    public static void eE(String stringTag, String stringMassage) {
        if (mJump) {
            if (stringTag.equals("")){
                Log.e(mStringTag, "" + stringMassage);
            }else {
                Log.e("" + stringTag, "" + stringMassage);
            }
        }
    }


}
