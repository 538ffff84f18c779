/*
 * Drives ScreenService from system broadcasts. Unlocking the device and finishing boot both start
 * the service, and boot also opens MainActivity in a new task. Phone-state changes send the
 * service an action to register its screen receiver when the line is idle, or to unregister it
 * while a call rings or is active. A static flag about the lock screen before a call is cleared
 * once the line is idle again.
 */
package com.first.screen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.first.screen.activity.MainActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.util.Constant;
import com.first.screen.util.LogUtil;

public class GeneralReceiver extends BroadcastReceiver {
	/**
	 * Shared across the process. In this receiver it is only ever cleared, on the idle call state.
	 */
	public static boolean isLockScreenShowingBeforeIncomingCall = false;
	private static final String TAG = GeneralReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each branch compares the action string, and broadcasts with any other action are
		// ignored.
		if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			LogUtil.i(TAG, "ACTION_USER_PRESENT");
			context.startService(new Intent(context, ScreenService.class));
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			LogUtil.i(TAG, "ACTION_BOOT_COMPLETED");
			context.startService(new Intent(context, ScreenService.class));
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK. The launch is tagged with KEY_FLAG = 1.
			context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Constant.KEY_FLAG, 1));
		} else if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			// 通话空闲时注册屏幕receiver，响铃或通话中时注销屏幕receiver
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Only the current call state is read, not the previous one, so repeated broadcasts
			// with the same state resend the same command.
			switch(manager.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				LogUtil.i(TAG, "CALL_STATE_IDLE");
				// These intents name ScreenService and carry the action its onStartCommand
				// dispatches on.
				context.startService(new Intent(context, ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_REGISTER_SCREEN_RECEIVER"));
				// 通话结束后重置来电前锁屏显示标记
				if(isLockScreenShowingBeforeIncomingCall) {
					isLockScreenShowingBeforeIncomingCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				LogUtil.i(TAG, "CALL_STATE_RINGING");
				// Ringing and off-hook both unregister, so the screen receiver stays off from the
				// first ring until the line returns to idle.
				context.startService(new Intent(context, ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER"));
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtil.i(TAG, "CALL_STATE_OFFHOOK");
				context.startService(new Intent(context, ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER"));
				break;
			}
		}
	}

}
