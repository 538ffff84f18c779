/*
 * Keeps static references to one small floating window and one big one, so each is added to the
 * WindowManager at most once until it is removed. Each create method does nothing while its window
 * exists, and each remove method does nothing while it is absent, so repeated calls are harmless.
 * isWindowShowing reports whether either window is present. The small window's layout params are
 * kept after the window itself is removed.
 */
package com.first.screen.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.first.screen.widget.BigFloatWindowView;
import com.first.screen.widget.SmallFloatWindowView;

/**
 * Holds at most one floating ball and one big floating window, each added to the WindowManager as
 * an overlay window.
 */
public class FloatWindowManager {

	private static SmallFloatWindowView mSmallWindow = null;
	private static WindowManager.LayoutParams mSmallWindowParams = null;
	private static BigFloatWindowView mBigWindow = null;

	public static void createSmallWindow(Context context) {
		if (mSmallWindow == null) {
			WindowManager windowManager = getWindowManager(context);
			mSmallWindow = new SmallFloatWindowView(context);
			// The params are kept, so the ball comes back where it was last left.
			if (mSmallWindowParams == null) {
				DisplayMetrics dm = new DisplayMetrics();
				windowManager.getDefaultDisplay().getMetrics(dm);
				mSmallWindowParams = new WindowManager.LayoutParams();
				mSmallWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				mSmallWindowParams.format = PixelFormat.RGBA_8888;
				// Touches outside the ball go to whatever lies below it, and the window takes no
				// key focus.
				mSmallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				// With LEFT and TOP gravity, x and y are offsets from the screen's top-left
				// corner.
				mSmallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				mSmallWindowParams.width = SmallFloatWindowView.viewWidth;
				mSmallWindowParams.height = SmallFloatWindowView.viewHeight;
				// The default place is the right edge, half-way down. On a 1080×1920 screen with a
				// 100-pixel-wide ball, x = 980 and y = 960.
				mSmallWindowParams.x = dm.widthPixels - SmallFloatWindowView.viewWidth;
				mSmallWindowParams.y = dm.heightPixels / 2;
			}
			// The view and this class share one params object, so whatever values it holds when
			// the ball is removed are used the next time.
			mSmallWindow.setParams(mSmallWindowParams);
			windowManager.addView(mSmallWindow, mSmallWindowParams);
		}
	}

	public static void removeSmallWindow(Context context) {
		if (mSmallWindow != null) {
			getWindowManager(context).removeView(mSmallWindow);
			// Cleared after removal so the next createSmallWindow adds a new view.
			mSmallWindow = null;
		}
	}

	public static void createBigWindow(Context context) {
		if (mBigWindow == null) {
			mBigWindow = new BigFloatWindowView(context);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;
			params.gravity = Gravity.CENTER;
			// Full screen and focusable: a tap outside the panel and the back key both close it.
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			getWindowManager(context).addView(mBigWindow, params);
		}
	}

	public static void removeBigWindow(Context context) {
		if (mBigWindow != null) {
			getWindowManager(context).removeView(mBigWindow);
			mBigWindow = null;
		}
	}

	public static void removeBigWindowSmoothly() {
		if (mBigWindow != null) {
			// This only starts the view's own dismiss and leaves mBigWindow set. Only
			// removeBigWindow clears it.
			mBigWindow.smoothDismiss();
		}
	}

	public static boolean isWindowShowing() {
		return mSmallWindow != null || mBigWindow != null;
	}

	private static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
