/*
 * Device-admin receiver that only writes a log line when the app's admin rights are enabled or
 * disabled. The base class handling then runs in each case.
 */
package com.first.screen.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.first.screen.util.LogUtil;

public class LockReceiver extends DeviceAdminReceiver {
	private static final String TAG = LockReceiver.class.getSimpleName();

	@Override
	public void onDisabled(Context context, Intent intent) {
		LogUtil.i(TAG,"\ufffd\u0631\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd");
		// Logging happens before the base class handling.
		super.onDisabled(context, intent);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		LogUtil.i(TAG,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd");
		super.onEnabled(context, intent);
	}
	
	

}
