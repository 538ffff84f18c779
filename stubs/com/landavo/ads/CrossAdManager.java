/*
 * Stand-in for the ad SDK's cross-promotion screens (not rebuilt here): it has no ad to give, so
 * each call reports a failure to its handler.
 */
package com.landavo.ads;

import com.risesdk.interfaces.IAdHandler;

public class CrossAdManager {

	private static final CrossAdManager INSTANCE = new CrossAdManager();

	public static CrossAdManager getInstance() {
		return INSTANCE;
	}

	public void showCross(IAdHandler handler) {
		noAd(handler);
	}

	public void showExit(IAdHandler handler) {
		noAd(handler);
	}

	public void showMessageBox(IAdHandler handler) {
		noAd(handler);
	}

	private void noAd(IAdHandler handler) {
		if (handler != null) {
			handler.onFailed();
		}
	}
}
