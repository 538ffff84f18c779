/*
 * Stand-in for the Facebook native ad network (not rebuilt here): it never loads an ad.
 */
package com.landavo.ads;

import com.risesdk.interfaces.IAdHandler;

class FacebookNativeAdProvider extends AdProvider {

	private static final FacebookNativeAdProvider INSTANCE = new FacebookNativeAdProvider();

	public static FacebookNativeAdProvider getInstance() {
		return INSTANCE;
	}

	@Override
	protected void loadAd(IAdHandler handler) {
		if (handler != null) {
			handler.onFailed();
		}
	}
}
