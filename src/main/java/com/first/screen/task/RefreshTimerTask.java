/*
 * Periodic timer task that decides whether the floating ball window should be shown or removed. It
 * bases this on two preferences and on which task is on top. The preferences are read once at
 * construction and kept current only through the change listener, which the caller must register.
 * Each tick runs on the timer thread, inspects the top running task, and posts window creation or
 * removal to a main-looper Handler. An external hide switch blocks creation without removing a
 * window that is already shown.
 */
package com.first.screen.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.first.screen.activity.MainActivity;
import com.first.screen.util.FloatWindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

public class RefreshTimerTask extends TimerTask implements OnSharedPreferenceChangeListener {
	private Context mContext = null;
	private ActivityManager mActivityManager = null;

	/**
	 * These true initialisers are always overwritten in the constructor, where a missing key reads
	 * as false.
	 */
	private boolean mOnlyShowOnDesktop = true;
	private boolean mShowFloatWindow = true;

	private Handler mHandler = null;

	public RefreshTimerTask(Context context) {
		mContext = context;
		// The Handler is bound to the main looper, so posted Runnables run on the UI thread
		// whichever thread builds this task.
		mHandler = new Handler(Looper.getMainLooper());

		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		mOnlyShowOnDesktop = sp.getBoolean("key_only_show_on_desktop", false);
		mShowFloatWindow = sp.getBoolean("key_float_window_enable", false);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys other than the two watched ones are ignored.
		if (key.equals("key_float_window_enable")) {
			mShowFloatWindow = sharedPreferences.getBoolean("key_float_window_enable", false);
		} else if (key.equals("key_only_show_on_desktop")) {
			mOnlyShowOnDesktop = sharedPreferences.getBoolean("key_only_show_on_desktop", false);
		}
	}

	/**
	 * If the float window is off, the window is removed when showing. If it is desktop-only, it is
	 * created on a launcher and removed elsewhere. Otherwise it is removed while MainActivity is
	 * on top and created anywhere else. Creation always needs the window absent and
	 * mHideSmallWindow false.
	 */
	@Override
	public void run() {
		// 是否需要显示小球 
		if (mShowFloatWindow) {// 如果显示小球
			// 仅在桌面上显示
			if (mOnlyShowOnDesktop) {
				// 如果当前处于主界面 并且小球没有显示 则显示小球
				if (isHome() && !FloatWindowManager.isWindowShowing() && (mHideSmallWindow  == false)) {
					mHandler.post(createSmallWindow);
				} 
				// 如果不是主界面 并且 小球已经存在 则移除小球
				else if (!isHome() && FloatWindowManager.isWindowShowing()) {
					// Removes both the small and big windows. isHome() is queried a second time
					// here, so the two checks can see different top tasks.
					mHandler.post(removeAllFloatWindow);
				}
			} 
			// 不是仅在主界面上显示小球
			else {
				// 如果当前界面是锁屏 则移除小球
				if (isMyLockScreen()) {
					// Posted on every tick while MainActivity is on top, even when no window is
					// showing.
					mHandler.post(removeAllFloatWindow);
				} 
				// 如果不是自己
				else {
					// 如果当前小球已经存在 则什么都不做 不存在则创建小球
					if (!FloatWindowManager.isWindowShowing() && (mHideSmallWindow == false)) {
						mHandler.post(createSmallWindow);
					}
				}
			}
		} 
		// 小球设置为不显示 如果当前存在小球 则移除小球
		else {
			if (FloatWindowManager.isWindowShowing()) {
				mHandler.post(removeAllFloatWindow);
			}
		}
	}
	
	/**
	 * When true it only blocks creation; a window that is already shown is not removed because of
	 * this flag.
	 */
	private boolean mHideSmallWindow = false;
	
	public void hideSmallWindow(boolean hide) {
		mHideSmallWindow = hide;
	}

	private Runnable createSmallWindow = new Runnable() {
		@Override
		public void run() {
			FloatWindowManager.createSmallWindow(mContext);
		}
	};

	private Runnable removeAllFloatWindow = new Runnable() {
		@Override
		public void run() {
			FloatWindowManager.removeSmallWindow(mContext);
			FloatWindowManager.removeBigWindow(mContext);
		}
	};
	

	/**
	 * 当前加载的activity是否是锁屏，用来判断是否需要显示桌面小球
	 * 
	 * @return
	 */
	private boolean isMyLockScreen() {
		// Only the single top task is fetched. The list can come back empty, for example when no
		// task of this app is visible, and then the lock screen is not on top.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// Compares the top activity's full class name with MainActivity, so other activities of
		// this app don't count as the lock screen.
		return !rti.isEmpty() && rti.get(0).topActivity.getClassName().equals(MainActivity.class.getName());
	}
	
	/**
	 * 判断当前界面是否是桌面
	 */
	private boolean isHome(){
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// The launcher list is queried again on every tick. An empty task list tells of no desktop.
		return !rti.isEmpty() && getHomes().contains(rti.get(0).topActivity.getPackageName());
	}
	
	/**
	 * 获得属于桌面的应用的应用包名称
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomes(){
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = mContext.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		Collections.sort(resolveInfo, new ResolveInfo.DisplayNameComparator(mContext.getPackageManager()));
		for(ResolveInfo ri : resolveInfo){
			// This app's own package is left out even if it registers as a home activity, so it
			// never counts as the desktop.
			if(!mContext.getPackageName().equals(ri.activityInfo.packageName)){
				names.add(ri.activityInfo.packageName);
			}
		}
		return names;
	}
}
