/*
 * Stand-in for the ad SDK's ad callback interface.
 */
package com.risesdk.interfaces;

public interface IAdHandler {
	void onShow(Object... args);

	void onHide(Object... args);

	void onFailed(Object... args);

	void onClick(Object... args);

	void onLoaded(Object... args);
}
