/*
 * Stand-in for the ad SDK's analytics tracker (not rebuilt here): events are logged only, and the
 * app list it would show is not shown.
 */
package com.landavo;

import android.util.Log;

public class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";
	private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

	public static AnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void sendEvent(String category, String action, long value) {
		Log.d(TAG, category + "/" + action + "/" + value);
	}

	public void sendDetailedEvent(String category, String action, String label, long value) {
		Log.d(TAG, category + "/" + action + "/" + label + "/" + value);
	}

	public void showList(boolean withAd) {
		Log.d(TAG, "showList " + withAd);
	}
}
