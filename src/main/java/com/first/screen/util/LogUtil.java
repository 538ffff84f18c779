/*
 * Wraps three Android log levels behind one static switch that starts on. Once closeLogging runs,
 * every later call is dropped, since nothing here turns logging back on.
 */
package com.first.screen.util;

import android.util.Log;

/**
 * Logging through android.util.Log, on until closeLogging() turns it off.
 */
public class LogUtil {

	private static boolean mLogging = true;

	public static void closeLogging() {
		mLogging = false;
	}

	public static void i(String tag, String msg) {
		if (mLogging) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (mLogging) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (mLogging) {
			Log.e(tag, msg);
		}
	}
}
