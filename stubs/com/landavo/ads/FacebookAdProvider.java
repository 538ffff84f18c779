/*
 * Stand-in for the Facebook interstitial ad network (not rebuilt here): it never loads an ad.
 */
package com.landavo.ads;

import com.risesdk.interfaces.IAdHandler;

class FacebookAdProvider extends AdProvider {

	private static final FacebookAdProvider INSTANCE = new FacebookAdProvider();

	public static FacebookAdProvider getInstance() {
		return INSTANCE;
	}

	@Override
	protected void loadAd(IAdHandler handler) {
		if (handler != null) {
			handler.onFailed();
		}
	}
}
