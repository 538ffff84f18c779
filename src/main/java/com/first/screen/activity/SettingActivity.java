/*
 * Settings screen built from a preference XML resource, with clicks handled in
 * onPreferenceTreeClick. The lock-screen toggle is mirrored into StorageUtil, the password toggle
 * round-trips through EnterPasswordActivity and onActivityResult, and the home-related items ask
 * the package manager which launcher is the default. onCreate initialises StorageUtil before
 * reading the lock-screen flag, fills the home-app list and starts the RiseSdk banner; onResume
 * and onPause forward to the same SDK. A separate group of static members manages a single overlay
 * window through WindowManager, shared across the process. Back either just closes the screen or
 * also reopens MainActivity, depending on MainFragment.mLocking.
 */
package com.first.screen.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.first.screen.fragment.MainFragment;
import com.first.screen.receiver.LockReceiver;
import com.first.screen.util.LogUtil;
import com.first.screen.util.StorageUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;
import com.risesdk.main.RiseSdk;
import com.risesdk.td.TDHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends PreferenceActivity {
	private static final String TAG = SettingActivity.class.getSimpleName();

	/**
	 * URI scheme for the package: URI handed to the app-details settings screen on API 9 and
	 * above.
	 */
	private static final String SCHEME = "package";

	/**
	 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
	 */
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

	/**
	 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
	 */
	private static final String APP_PKG_NAME_22 = "pkg";

	/**
	 * InstalledAppDetails所在包名
	 */
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";

	/**
	 * InstalledAppDetails类名
	 */
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	/**
	 * Preference keys matching the XML resource; the lock-screen flag is stored through
	 * StorageUtil, while the password itself goes into the default SharedPreferences.
	 */
	public static final String KEY_LOCKSCREEN_ENABLE = "key_lockscreen_enable";
	public static final String KEY_PASSWORD_ENABLE = "key_password_enable";
	public static final String KEY_VIBRATE_FEEDBACK = "key_vibrate_feedback";
	public static final String KEY_DOWNLOAD_WALLPAPER_ONLY_IN_WIFI = "key_download_wallpaper_only_in_wifi";
	public static final String KEY_DOWNLOAD_APP_ONLY_IN_WIFI = "key_download_app_only_in_wifi";
	public static final String KEY_DOWNLOAD_WALLPAPER_AUTOMATICALLY = "key_download_wallpaper_automatically";
	public static final String KEY_ADD_APP_SHORTCUT_TO_FLOATWINDOW = "key_add_app_shortcut_to_floatwindow";
	public static final String KEY_CLEAR_DEFAULT_HOME = "key_clear_default_home";
	public static final String KEY_SET_SELF_AS_DEFAULT = "key_set_self_as_default";
	public static final String KEY_UNINSTALL = "key_uninstall";
	public static final String KEY_FLOAT_WINDOW_ENABLE = "key_float_window_enable";
	public static final String KEY_ONLY_SHOW_ON_DESKTOP = "key_only_show_on_desktop";
	public static final String KEY_PASSWORD_INPUT = "key_password_input";
	public static final String KEY_SET_HOME_AS_USE = "key_set_home_as_use";
	public static final String KEY_LOCK_HOME = "key_lock_home";
	public static final String KEY_ATTACH_TO_EDGE="key_attach_to_edge";
	private CheckBoxPreference mCheckbox;
	private SharedPreferences mDefaultSP = null;
	private boolean mEnableEnableLock = false;

	/**
	 * Action and broadcast names with the same values as the constants declared in StartActivity.
	 */
	public static final String ENABLE = "enable";
	public static final String LOCKSCREEN = "lockscreenbroadcast";

	/**
	 * Request codes that tell onActivityResult whether EnterPasswordActivity was opened to set the
	 * password or to clear it.
	 */
	public static final int REQUEST_CODE_PASSWORD_INPUT = 1;
	public static final int REQUEST_CODE_PASSWORD_CANCEL = 2;

	/**
	 * Created once in showToast and then reused, so a new message replaces the text of the same
	 * toast.
	 */
	private Toast mToast = null;

	// **************************************以下为PopupWindow设置相关内容**************************************//
	private static View view = null;// 窗口布局
	private static WindowManager wm = null;// 窗口管理器
	private static Context context = null;// 应用程序上下文
	private static final String LOG_TAG="WindowUtils";
	/**
	 * Guards both static window methods: showPopupWindow adds the view only while it is false, and
	 * hidePopupWindow removes it only while it is true; being static, it is shared by every caller
	 * in the process.
	 */
	public static Boolean isShown=false;

	// 显示PopupWindow窗口
	public static void showPopupWindow(Context con) {
		if (isShown){
			LogUtil.i(LOG_TAG, "return cause already shown");
			return;
		}
		LogUtil.i(LOG_TAG, "showPopupWindow");
		// 获取应用程序的上下文
		context = con.getApplicationContext();
		// 获取WindowManager
		wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		// The content view is inflated with the caller's context, while the window manager comes
		// from the application context kept in the static field.
		view = setUpView(con);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		// TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission; without it
		// addView throws, and isShown stays false, so a later call tries again.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;// 系统提醒类型
		// No FLAG_NOT_FOCUSABLE is set, so the window can take key input, which the Back handling
		// in setUpView relies on.
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.format = PixelFormat.TRANSLUCENT;// 背景透明
		// Both dimensions match the parent, so the overlay covers the whole display and is
		// centred.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;// 指定悬浮框显示的位置
		wm.addView(view, params);
		isShown=true;
		LogUtil.i(LOG_TAG, "add view");

	}

	// 隐藏PopupWindow窗口
	public static void hidePopupWindow() {
		LogUtil.i(LOG_TAG, "hide " + isShown + ", " + view);
		// When nothing is shown, or no view has been created, the call only logs and returns.
		if (isShown && null != view) {
			LogUtil.i(LOG_TAG, "hidePopupWindow");	
			wm.removeView(view);
			isShown = false;
		}
	}
	private static View setUpView(final Context context) {
		LogUtil.i(LOG_TAG, "setUp view");	
		View view = LayoutInflater.from(context).inflate( R.xml.preference, null);
		// Back closes the overlay and consumes the event; every other key returns false so its
		// default handling continues.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					hidePopupWindow();
					return true;
				}
				return false;
			}
		});
		return view;
	}
	// **************************************以上为PopupWindow设置相关内容**************************************//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// StorageUtil has to be initialised here, before getDB is read two lines below.
		StorageUtil.initDB(this);

		addPreferencesFromResource(R.xml.preference);
		mCheckbox = (CheckBoxPreference) findPreference(KEY_LOCKSCREEN_ENABLE);
		// Shows the stored lock-screen flag, defaulting to checked when the key has never been
		// saved.
		mCheckbox.setChecked(StorageUtil.getDB(KEY_LOCKSCREEN_ENABLE, true));

		initHomeListPreference();
		RiseSdk.Instance().onCreate(this);
		RiseSdk.Instance().showBanner("MB", "rect", null);
	}

	protected void onResume() {
		super.onResume();
		RiseSdk.Instance().onResume(this);
		TDHelper.onEvent("SettingActivity");//统计添加
	}

	protected void onPause() {
		super.onPause();
		RiseSdk.Instance().onPause();
	}

	@Override
	@Deprecated
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// By the time this runs the checkbox already shows its new state, so isChecked() is the
		// value put into StorageUtil before saveDB.
		if (preference.getKey().equals(KEY_LOCKSCREEN_ENABLE)) {
			StorageUtil.putDB(KEY_LOCKSCREEN_ENABLE, ((CheckBoxPreference) preference).isChecked());
			StorageUtil.saveDB();
		} else if (preference.getKey().equals(KEY_PASSWORD_ENABLE)) {
			CheckBoxPreference cp = (CheckBoxPreference) preference;
			Intent intent = new Intent(this, EnterPasswordActivity.class);
			// A tick means the user wants a password: the box is reset to unchecked and only set
			// again by onActivityResult after RESULT_OK. Unticking works the same way in reverse,
			// so the box only reflects a completed action.
			if (cp.isChecked()) {
				intent.putExtra("type", EnterPasswordActivity.TYPE_INPUT_PASSWORD);
				startActivityForResult(intent, REQUEST_CODE_PASSWORD_INPUT);
				cp.setChecked(false);
			} else {
				intent.putExtra("type", EnterPasswordActivity.TYPE_CANCEL_PASSWORD);
				startActivityForResult(intent, REQUEST_CODE_PASSWORD_CANCEL);
				cp.setChecked(true);
			}
		} 
		else if (preference.getKey().equals(KEY_CLEAR_DEFAULT_HOME)) {//下面几项属于setting界面
			// 查看默认设定
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// Resolves what a plain Home intent would launch, which tells whether a default
			// launcher has been chosen.
			ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
			if (res.activityInfo == null) {
				LogUtil.d(TAG, "resolveActivity()--->\u03b4\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\u04e6\ufffd\u00f3\ufffd\ufffd\ufffd");
			}
			// 包名为android时表示每次弹出选择框,即没有设定默认程序
			else if (res.activityInfo.packageName.equals("android")) {
				LogUtil.d(TAG, "resolveActivity()--->\ufffd\ufffd\u012c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e6\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				showToast(getString(R.string.default_setting_is_clear));
			}

			// 如果有则是设置过默认程序的,弹出该默认程序的信息界面
			else {
				LogUtil.d(TAG, "\u012c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd" + res.activityInfo.packageName + "."
						+ res.activityInfo.name);
				// Opens the system details page of the current default launcher, where its
				// defaults can be cleared.
				showInstalledAppDetails(this, res.activityInfo.packageName);
			}

		} else if (preference.getKey().equals(KEY_SET_SELF_AS_DEFAULT)) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// Same Home query as above, used to decide between opening the chooser and asking the
			// user to clear another default.
			ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
			// 如果没有设定过或者设定为每次询问
			if (res.activityInfo == null
					|| res.activityInfo.packageName.equals("android")) {
				// 弹出“选择主屏幕程序”的对话框
				Intent mIntent = new Intent(Intent.ACTION_MAIN);
				mIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(mIntent);

			} else {
				// 默认程序不是本程序时,提示先清除默认设定
				if (!isMyLauncherDefault()) {
					showToast(getString(R.string.please_clear_default_first));
				}

			}

		} else if (preference.getKey().equals(KEY_UNINSTALL)) {
			// 取消设备管理器权限
			DevicePolicyManager mDevicePolicyManager;
			// The admin component is deactivated before the uninstall request, because Android
			// does not uninstall an app that is still an active device administrator.
			mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
			ComponentName mComponentName = new ComponentName(this, LockReceiver.class);
			if (mDevicePolicyManager.isAdminActive(mComponentName)) {
				mDevicePolicyManager.removeActiveAdmin(mComponentName);
			}
			// 创建URI
			Uri packageURI = Uri.parse("package:" + getPackageName());
			// 创建Intent意图
			Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
			// 执行卸载程序
			startActivity(intent);
		}
		// Every branch, and any other key, still falls through to the superclass call.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_PASSWORD_INPUT:
			// Only RESULT_OK changes anything; on cancel the checkbox keeps the state restored in
			// onPreferenceTreeClick.
			if (resultCode == RESULT_OK) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
				// The new password from the result extras goes into the default SharedPreferences,
				// not into StorageUtil.
				sp.edit()
						.putString(KEY_PASSWORD_INPUT,
								data.getExtras().getString("password"))
						.commit();
				CheckBoxPreference cp;
				cp = (CheckBoxPreference) getPreferenceScreen().findPreference(
						KEY_PASSWORD_ENABLE);
				cp.setChecked(true);
			}
			break;
		case REQUEST_CODE_PASSWORD_CANCEL:
			if (resultCode == RESULT_OK) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
				// putString with null removes the key, so clearing the password deletes the stored
				// value.
				sp.edit().putString(KEY_PASSWORD_INPUT, null).commit();
				CheckBoxPreference cp = (CheckBoxPreference) getPreferenceScreen()
						.findPreference(KEY_PASSWORD_ENABLE);
				cp.setChecked(false);
			}

			break;
		}
	}

	private void initHomeListPreference() {
		// Returns early when the preference XML has no home-choice entry.
		if (getPreferenceScreen().findPreference(KEY_SET_HOME_AS_USE) == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		// 查询所有主屏幕程序
		List<ResolveInfo> resolveInfos = getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfos == null || resolveInfos.size() == 0) {
			return;
		}

		// Both arrays are one shorter than the query result, leaving room for every home app
		// except this package. With three results, one of them this app, both get length 2 and i
		// takes the values 0 and 1.
		CharSequence[] entries = new String[resolveInfos.size() - 1];
		String[] entryValues = new String[resolveInfos.size() - 1];
		// j walks every result while i counts filled slots; they differ by one from the point
		// where this package's entry is skipped.
		for (int i = 0, j = 0; j < resolveInfos.size(); j++) {
			if (!resolveInfos.get(j).activityInfo.applicationInfo.packageName
					.equals(this.getPackageName())) {
				entries[i] = resolveInfos.get(j).loadLabel(getPackageManager());
				entryValues[i] = resolveInfos.get(j).activityInfo.applicationInfo.packageName;
				LogUtil.i(TAG, "entryValues[" + i + "]:" + entryValues[i]);
				i++;
			}
		}

		ListPreference mListPreference = (ListPreference) getPreferenceScreen()
				.findPreference(KEY_SET_HOME_AS_USE);
		// The list shows app labels but stores the matching package names as values.
		mListPreference.setEntries(entries);
		mListPreference.setEntryValues(entryValues);
	}

	/**
	 * 调用系统InstalledAppDetails界面显示已安装应用程序的详细信息。 对于Android 2.3(Api Level
	 * 9)以上，使用SDK提供的接口； 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）。
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            应用程序的包名
	 */
	public static void showInstalledAppDetails(Context context,
			String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// API 9 and above use the public application-details action with a package: URI.
		if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
			// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			// Below API 9 the settings activity is named explicitly, and the package name is
			// passed under the extra name that API 8 expects ("pkg") or, below that, the older
			// name.
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}

		// 执行意图操作
		context.startActivity(intent);
	}

	/* 判断我的应用软件是否己经设为默认 */
	private boolean isMyLauncherDefault() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);
		String myPackageName = getPackageName();
		List<ComponentName> activities = new ArrayList<ComponentName>();
		PackageManager packageManager = getPackageManager();
		// Fills activities with the components the user set as preferred for the Home filter; a
		// null package name means preferences from all packages are returned.
		packageManager.getPreferredActivities(filters, activities, null);
		for (ComponentName activity : activities) {
			LogUtil.i(TAG, "ComponentName:--->" + activity.getClassName());
			// Any preferred Home component from this package counts as default, whatever its
			// class.
			if (myPackageName.equals(activity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// StartActivity sets mLocking to true before opening this screen, so Back then just closes
		// it; otherwise the screen closes and MainActivity is started in a new task.
		if (MainFragment.mLocking) {
			finish();
		} else {
			finish();
			startActivity(new Intent(this, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		Log.e("backpressed", "running");
	}

	private void showToast(String text) {
		// The toast is created on first use only; later calls change its text and show it again.
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}
}
