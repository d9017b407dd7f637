/*
 * Turns result maps into JSON answers on a UZModuleContext, and moves images and bytes between the
 * module and files. succes and error share answer(), which adds the status flag. The caller
 * chooses which callback fires, independently of that flag.
 */
package com.dorrobex.uzyoutu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the page and handles the module's files. Every answer is the map's entries plus
 * "status", true for success and false for an error.
 */
public class MouleUtil {

	/**
	 * Decodes the image file at path, or returns null when there is no such file or it is not an
	 * image.
	 */
	public static Bitmap getBitmap(String path) {
		// Checked first, so a missing path or a directory returns null without calling the
		// decoder.
		if (!new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static void succes(UZModuleContext moduleContext, HashMap<String, Object> map, boolean status) {
		moduleContext.success(answer(map, status));
	}

	public static void error(UZModuleContext moduleContext, HashMap<String, Object> map, boolean status) {
		moduleContext.error(answer(map, status));
	}

	/**
	 * An error with only a message: {"status": false, "msg": msg}.
	 */
	public static void error(UZModuleContext moduleContext, String msg) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg", msg);
		error(moduleContext, map, false);
	}

	private static JSONObject answer(HashMap<String, Object> map, boolean status) {
		// status is put after the map's entries, so it replaces any "status" key the map already
		// had.
		JSONObject ret = new JSONObject(map);
		try {
			ret.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Writes bytes to the file name in external storage and returns its path, or null when it
	 * cannot be written.
	 */
	public static String saveFile(byte[] bytes, String name) {
		// An existing file of that name is overwritten, since FileOutputStream truncates it.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				// Closed in finally, so the stream is released even when the write fails. That
				// failure then reaches the catch below, which returns null.
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
