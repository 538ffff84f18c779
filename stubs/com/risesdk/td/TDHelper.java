/*
 * Stand-in for the analytics SDK's event call (not rebuilt here): events are logged only.
 */
package com.risesdk.td;

import android.util.Log;

public class TDHelper {

	public static void onEvent(String event) {
		Log.d("TDHelper", event);
	}
}
