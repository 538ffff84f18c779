/*
 * Locks the screen through the device policy service, first asking the user to enable this app's
 * device admin receiver if it is not active. A static manager and a cached active flag are shared
 * by isLockActive and the lock calls. onDestroy clears the manager, so the next isLockActive call
 * queries the system again. The lock happens either at once in onCreate or in onActivityResult
 * after the admin prompt returns RESULT_OK.
 */
package com.first.screen.activity;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.first.screen.receiver.LockReceiver;
import com.first.screen.util.LogUtil;
import com.risesdk.main.RiseSdk;

@SuppressLint("NewApi")
public class LockActivity extends FragmentActivity {

	private static final String TAG = LockActivity.class.getSimpleName();
	private static final int REQUEST_CODE_ENABLE_ADMIN = 1;
	private static DevicePolicyManager mDevicePolicyManager = null;
	/**
	 * Meaningful only while mDevicePolicyManager is non-null; it is refreshed together with the
	 * manager.
	 */
	private static boolean isActive = false;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		RiseSdk.Instance().onCreate(this);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// This call also fills mDevicePolicyManager, which the else branch relies on.
		if (!isLockActive(this)) {
			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			ComponentName componentName = new ComponentName(this,
					LockReceiver.class);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					componentName);
			startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
		} else if (mDevicePolicyManager != null) {
			mDevicePolicyManager.lockNow();
			// Only this branch finishes at once; after the admin request, onActivityResult does.
			finish();
		}
	}

	/**
	 * Returns false for a null context; otherwise it asks isAdminActive only when the manager is
	 * unset, so repeated calls reuse the cached answer until onDestroy clears it.
	 */
	public static boolean isLockActive(Context context) {
		if (context == null) {
			return false;
		}
		if (mDevicePolicyManager == null) {
			mDevicePolicyManager = (DevicePolicyManager) context
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName componentName = new ComponentName(context,
					LockReceiver.class);
			isActive = mDevicePolicyManager.isAdminActive(componentName);
		}
		return isActive;
	}

	@Override
	protected void onResume() {
		super.onResume();
		RiseSdk.Instance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RiseSdk.Instance().onPause();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		mDevicePolicyManager = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_ENABLE_ADMIN :
				// Any other result skips the lock but still finishes the activity.
				if (resultCode == RESULT_OK) {
					if (mDevicePolicyManager != null) {
						mDevicePolicyManager.lockNow();
					}
				}
				// Either answer ends the request, so the activity finishes either way.
				finish();
				break;

			default :
				break;
		}
	}

}
