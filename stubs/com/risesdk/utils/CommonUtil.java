/*
 * Stand-in for the ad SDK's URL helper: opens the URL through RiseSdk.
 */
package com.risesdk.utils;

import com.risesdk.main.RiseSdk;

public class CommonUtil {

	public static void GoToUrl(String url) {
		RiseSdk.Instance().gotoUrl(url);
	}
}
