/*
 * Writes info-level messages to the Android log under the fixed tag UZYouTu.
 */
package com.dorrobex.uzyoutu.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "UZYouTu";

	public static void logi(String msg) {
		Log.i(TAG, msg);
	}
}
