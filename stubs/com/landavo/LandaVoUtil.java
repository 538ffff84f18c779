/*
 * Stand-in for the ad SDK's remote configuration (not rebuilt here): there is none, so every
 * lookup gives its default.
 */
package com.landavo;

import android.util.Log;

import org.json.JSONObject;

public class LandaVoUtil {

	public static void log(String msg) {
		Log.d("LandaVoUtil", msg);
	}

	public static String getString(String key, String defValue) {
		return defValue;
	}

	public static String getAdMode(String position, String defValue) {
		return defValue;
	}

	public static JSONObject getJson(String key, JSONObject defValue) {
		return defValue;
	}
}
