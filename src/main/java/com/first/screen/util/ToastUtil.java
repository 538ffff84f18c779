/*
 * Shows toasts from any thread by posting messages to a handler bound to the main looper, which is
 * the only place the toast is built or changed. A single static Toast is reused: each request
 * replaces its text and duration and shows it again, so a new message takes over the one on
 * screen. Requests by resource id are resolved to text on the main thread and then posted again as
 * string requests, so they pass through the queue twice.
 */
package com.first.screen.util;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.first.screen.application.MyApplication;

public class ToastUtil {
	private static final String TAG = ToastUtil.class.getSimpleName();

	/**
	 * Created on the first show and reused afterwards; it is only touched from the handler on the
	 * main thread.
	 */
	private static Toast mToast = null;

	private static final int MSG_showToastForShortDurationByString = 1;
	private static final int MSG_showToastForShortDurationByStringResId = 2;
	private static final int MSG_showToastForLongDurationByString = 3;
	private static final int MSG_showToastForLongDurationByStringResId = 4;
	private static final int MSG_showToastByString = 5;
	private static final int MSG_showToastByStringResId = 6;
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// The resource id arrives in arg1. A missing id is logged and no toast is shown.
			case MSG_showToastForShortDurationByStringResId:
				try {
					String text = MyApplication.APPLICATION_CONTEXT.getString(msg.arg1);
					ToastUtil.showToastForShortDuration(text);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					LogUtil.d(TAG, "text resouce id not found");
				}
				break;
			case MSG_showToastForShortDurationByString:
				// A null or non-String obj is ignored and nothing is shown.
				if (msg.obj != null && msg.obj instanceof String) {
					String text = (String) msg.obj;
					if (mToast == null) {
						mToast = Toast.makeText(MyApplication.APPLICATION_CONTEXT, text,
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText(text);
						mToast.setDuration(Toast.LENGTH_SHORT);
					}
					mToast.show();
				}
				break;
			case MSG_showToastForLongDurationByStringResId:
				try {
					String text = MyApplication.APPLICATION_CONTEXT.getString(msg.arg1);
					ToastUtil.showToastForLongDuration(text);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					LogUtil.d(TAG, "text resouce id not found");
				}
				break;
			case MSG_showToastForLongDurationByString:
				if (msg.obj != null && msg.obj instanceof String) {
					String text = (String) msg.obj;
					// The shared toast takes the long duration whether it is new or reused.
					if (mToast == null) {
						mToast = Toast.makeText(MyApplication.APPLICATION_CONTEXT, text,
								Toast.LENGTH_LONG);
					} else {
						mToast.setText(text);
						mToast.setDuration(Toast.LENGTH_LONG);
					}
					mToast.show();
				}
				break;

			case MSG_showToastByString:
				// The duration arrives in arg2: Toast.LENGTH_SHORT is 0 and Toast.LENGTH_LONG is 1, so
				// only negative values are ignored.
				if (msg.obj != null && msg.obj instanceof String && msg.arg2 >= 0) {
					String text = (String) msg.obj;
					if (mToast == null) {
						mToast = Toast.makeText(MyApplication.APPLICATION_CONTEXT, text,
								msg.arg2);
					} else {
						mToast.setText(text);
						mToast.setDuration(msg.arg2);
					}
					mToast.show();
				}
				break;

			case MSG_showToastByStringResId:
				// A negative duration drops the request before the resource is looked up.
				if (msg.arg2 >= 0) {
					try {
						String text = MyApplication.APPLICATION_CONTEXT.getString(msg.arg1);
						ToastUtil.showToast(text, msg.arg2);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						LogUtil.d(TAG, "text resouce id not found");
					}
				}
				break;
			}
		};
	};

	public static void showToastForShortDuration(String text) {
		// obtainMessage with an object puts the text in obj, which is where the string cases read
		// it.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_showToastForShortDurationByString, text));
	}

	public static void showToastForShortDuration(int textResId) {
		// The resource id travels in arg1; arg2 is unused here.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_showToastForShortDurationByStringResId, textResId, 0));
	}

	public static void showToastForLongDuration(String text) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_showToastForLongDurationByString, text));
	}

	public static void showToastForLongDuration(int textResId) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_showToastForLongDurationByStringResId, textResId, 0));
	}

	public static void showToast(String text, int duration) {
		// arg1 is unused; the duration goes in arg2 and the text in obj.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_showToastByString, 0, duration, text));
	}

	public static void showToast(int textResId, int duration) {
		// The resource id goes in arg1 and the duration in arg2.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_showToastByStringResId, textResId, duration));
	}
}
