/*
 * Stand-in for the Unity video ad network (not rebuilt here): it never loads an ad.
 */
package com.landavo.ads;

import com.risesdk.interfaces.IAdHandler;

class UnityAdProvider extends AdProvider {

	private static final UnityAdProvider INSTANCE = new UnityAdProvider();

	public static UnityAdProvider getInstance() {
		return INSTANCE;
	}

	@Override
	protected void loadAd(IAdHandler handler) {
		if (handler != null) {
			handler.onFailed();
		}
	}
}
