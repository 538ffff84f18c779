/*
 * Stand-in for the ad SDK's callback for a provider that has finished its set-up.
 */
package com.risesdk.interfaces;

import android.content.Context;

public interface IFinishHandler {
	void onFinish(Context context, String name);
}
