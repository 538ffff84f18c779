/*
 * Runs as a long-lived background service that brings the app's lock screen activity forward when
 * the screen turns off, and carries out quick-setting and music commands sent to it as intent
 * actions. onCreate creates the system managers, the music controller and the flashlight,
 * registers the storage, screen and download receivers, and starts a refresh task every 500 ms;
 * onDestroy undoes these steps. onStartCommand sends each action string to one branch.
 * registerScreenReceiver and unregisterScreenReceiver keep the screen receiver and the system
 * keyguard in step with the lockscreen-enabled flag. Bound clients read playback state through the
 * local binder.
 */
package com.first.screen.service;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.first.screen.activity.MainActivity;
import com.first.screen.application.MyApplication;
import com.first.screen.task.RefreshTimerTask;
import com.first.screen.util.Constant;
import com.first.screen.util.FlashLight;
import com.first.screen.util.FloatWindowManager;
import com.first.screen.util.LogUtil;
import com.first.screen.util.MusicPlayController;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.ToastUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import java.lang.reflect.Method;
import java.util.Timer;

/**
 * Also listens to the default preferences, so flipping key_lockscreen_enable registers or
 * unregisters the screen receiver at once, without a restart.
 */
public class ScreenService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * These are the action strings that onStartCommand matches by equality, and each one selects a
	 * single branch there. ACTION_SHOW_DRAGBALL is also the action of the notification's pending
	 * intent in setUpAsForeground.
	 */
	public static final String ACTION_FLASHLIGHT_TOGGLE = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_FLASHLIGHT_TOGGLE";
	public static final String ACTION_FLASHLIGHT_STATE_QUERY = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_FLASHLIGHT_STATE_QUERY";
	public static final String ACTION_CLOCK_SETTING = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_CLOCK_SETTING";
	public static final String ACTION_CACULATOR = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_CACULATOR";
	public static final String ACTION_CAMERA = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_CAMERA";
	public static final String ACTION_AIRPLANE_MODE_TOGGLE = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_AIRPLANE_MODE_TOGGLE";
	public static final String ACTION_GPS_TOGGLE = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_GPS_TOGGLE";
	public static final String ACTION_WIFI_TOGGLE = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_WIFI_TOGGLE";
	public static final String ACTION_NETWORK_TOGGLE = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_NETWORK_TOGGLE";
	public static final String ACTION_BLUETOOTH_TOGGLE = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_BLUETOOTH_TOGGLE";
	public static final String ACTION_NODISTURB_TOGGLE = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_NODISTURB_TOGGLE";
	public static final String ACTION_ROTATION_TOGGLE = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_ROTATION_TOGGLE";
	public static final String ACTION_PLAY = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_PLAY";
	public static final String ACTION_PAUSE = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_PAUSE";
	public static final String ACTION_STOP = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_STOP";
	public static final String ACTION_PREVIOUS = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_PREVIOUS";
	public static final String ACTION_NEXT = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_NEXT";
	public static final String ACTION_REGISTER_SCREEN_RECEIVER = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_REGISTER_SCREEN_RECEIVER";
	public static final String ACTION_UNREGISTER_SCREEN_RECEIVER = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER";
	public static final String ACTION_DOWNLOAD_SCREEN_WALLPAPER = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_DOWNLOAD_SCREEN_WALLPAPER";
	public static final String ACTION_STAY_FOREGROUND_FOR_DRAGBALL = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_STAY_FOREGROUND_FOR_DRAGBALL";
	public static final String ACTION_SHOW_DRAGBALL = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_SHOW_DRAGBALL";
	public static final String ACTION_DIAL = "com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_DIAL";
	private static final String TAG = ScreenService.class.getSimpleName();
	private FlashLight mFlashLight = null;
	private MusicPlayController mMusicPlayController = null;

	/**
	 * Returned from onBind. Its methods read from the music controller that onCreate creates.
	 */
	private ScreenLocalBinder mBinder = new ScreenLocalBinder();
	/**
	 * Created with the service and given mRefreshTask in onCreate. A cancelled Timer accepts no
	 * more tasks, so one instance serves one service lifetime.
	 */
	private Timer mTimer = new Timer();
	private RefreshTimerTask mRefreshTask = null;
	private AudioManager mAudioManager = null;
	private WifiManager mWifiManager = null;
	private ConnectivityManager mConnectivityManager = null;
	/**
	 * Disabled while the screen receiver is registered and re-enabled when it is unregistered.
	 * This way the system keyguard is switched off only while this service's lock screen handling
	 * is active.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	private SharedPreferences mDefaultPreferences = null;

	/**
	 * Guards both register paths. Registering twice would add a duplicate, and unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean mIsScreenReceiverRegistered = false;

	private Context context = null;

	public class ScreenLocalBinder extends Binder {
		public int getPlaybackState() {
			return mMusicPlayController.getPlaybackState();
		}

		public Bundle getPlayingSongInfo() {
			return mMusicPlayController.getPlayingSongInfo();
		}
	}

	/**
	 * On a completed download, looks the download up by its id and logs its local URI. The default
	 * of -1 marks an intent without an id, and such an intent skips the query.
	 */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

				LogUtil.d(TAG, "ACTION_DOWNLOAD_COMPLETE");
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (id != -1) {
					DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					// The filter holds a single id, so the cursor has at most one row. That is why
					// only the first row is read.
					Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String saveUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

						LogUtil.d(TAG, "" + saveUri);
					}
					if (cursor != null)
						cursor.close();
				}
			}
		}
	};

	/**
	 * Receives screen on/off and close-system-dialogs broadcasts while mIsScreenReceiverRegistered
	 * is true.
	 */
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

		private static final String SYSTEM_REASON = "reason";
		private static final String SYSTEM_HOME_KEY = "homekey";
		private static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				LogUtil.i(TAG, "onReceive--->ACTION_SCREEN_OFF");
				// Removes the floating big window, if it is showing, before the lock activity is
				// started.
				if(FloatWindowManager.isWindowShowing()){
					FloatWindowManager.removeBigWindow(ScreenService.this.getApplicationContext());
				}
				// A service is not an activity context, so FLAG_ACTIVITY_NEW_TASK is required to
				// start an activity from here. MainActivity receives key_flag = 1.
				startActivity(new Intent(ScreenService.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("key_flag", 1));
				abortBroadcast();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				LogUtil.i(TAG, "onReceive--->ACTION_SCREEN_ON");
				abortBroadcast();
			} else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
					}
				}
			}
		}
	};

	/**
	 * Follows the external storage state for the music controller. On eject, removal or bad
	 * removal it stops playback and passes the controller a null cursor; on mount it calls init on
	 * the controller again.
	 */
	private BroadcastReceiver mExternalStorageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
				LogUtil.i(TAG, "");
				mMusicPlayController.processStopRequest();
				mMusicPlayController.swapCursor(null);
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				LogUtil.i(TAG, "");
				mMusicPlayController.init();
			}
		}
	};

	@Override
	public void onCreate() {
		LogUtil.i(TAG, "onCreate");
		context = getApplicationContext();
		// Must run first: registerScreenReceiver, called a few lines below, reads
		// key_lockscreen_enable through StorageUtil.getDB.
		StorageUtil.initDB(this); // 初始化数据库
		super.onCreate();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mKeyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
		mMusicPlayController = new MusicPlayController(this);
		mFlashLight = new FlashLight(this);

		// Registered after mMusicPlayController exists, because the storage receiver calls into
		// it.
		startWatchingExternalStorage();

		mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Needs mKeyguardLock from above. It registers only when the stored flag reads true, and
		// true is the default.
		registerScreenReceiver();
		mDefaultPreferences.registerOnSharedPreferenceChangeListener(this);
		// The refresh task is both a preference listener and a timer task. It is scheduled with no
		// delay and then every 500 ms at a fixed rate, so late runs are caught up.
		mRefreshTask = new RefreshTimerTask(this);
		mDefaultPreferences.registerOnSharedPreferenceChangeListener(mRefreshTask);
		mTimer.scheduleAtFixedRate(mRefreshTask, 0, 500);
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mDownloadReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent == null)
				return START_STICKY;
			if(intent.getAction() == null){
				return START_STICKY;
			}

			LogUtil.i(TAG, "onStartCommand" + intent.getAction());

			// An unknown action matches no branch and does nothing.
			String action = intent.getAction();
			LogUtil.i(TAG, "onStartCommand : " + action);
			if (action.equals(ACTION_FLASHLIGHT_TOGGLE)) {
				mFlashLight.toggle();
			} else if (action.equals(ACTION_FLASHLIGHT_STATE_QUERY)) {
				// Answers the query with a broadcast. Listeners read the state from which of the
				// two actions arrives, because no extra is attached.
				if (mFlashLight.isWorking())
					sendBroadcast(new Intent(FlashLight.ACTION_FLASHLIHGT_ON));
				else
					sendBroadcast(new Intent(FlashLight.ACTION_FLASHLIHGT_OFF));
			} else if (action.equals(ACTION_CLOCK_SETTING)) {
				try{
					startActivity(new Intent(android.provider.AlarmClock.ACTION_SET_ALARM)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}catch(Exception e){
					e.printStackTrace();
				}
			} else if (action.equals(ACTION_CACULATOR)) {
				try{
					Log.e("tag", "screenservice caculator");
					// Tries the stock calculator by explicit component first. If it is missing,
					// startActivity throws and the inner fallback runs.
					startActivity(new Intent().setClassName("com.android.calculator2", "com.android.calculator2.Calculator").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}catch(Exception e){
					e.printStackTrace();
					try{
						String systemCaculator = mDefaultPreferences.getString("pref_key_system_caculator", null);
						LogUtil.i(TAG, "System Caculator package name:" + systemCaculator);
						// Uses the package name stored in preferences. If that package has no
						// launch entry, getLaunchIntentForPackage returns null and setFlags
						// throws, which ends in the "no calculator" toast.
						startActivity(getPackageManager().getLaunchIntentForPackage(systemCaculator).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}catch(Exception e1){
						e1.printStackTrace();
						ToastUtil.showToastForShortDuration(R.string.there_is_no_caculator);
					}
				}
			} else if (action.equals(ACTION_CAMERA)) {
				startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (action.equals(ACTION_AIRPLANE_MODE_TOGGLE)) {
				Log.e("tag", "飞行模式的service类触发了吗");
				// Since Android 4.2 the setting lives in Settings.Global, where apps may not write: the
				// write is refused there, and the airplane mode settings are opened instead.
				boolean written;
				// Only "0" counts as off, and any other value is switched to 0. A null setting
				// throws here and ends in the outer catch, so nothing happens.
				if(Settings.System.getString(getContentResolver(), Settings.System.AIRPLANE_MODE_ON).equals("0")){
					Log.e("tag", "飞行模式的service类未启动状态");
					written = Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
				}else{
					Log.e("tag", "飞行模式的service类启动状态");
					written = Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
				}
				Intent intent1 = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				// The change broadcast goes out only when the write succeeded.
				if (written)
					sendBroadcast(intent1);
				else
					startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (action.equals(ACTION_GPS_TOGGLE)) {
				Toast.makeText(this, "", Toast.LENGTH_LONG).show();
				// Location cannot be switched from here, so this branch only opens the location
				// source settings.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (action.equals(ACTION_WIFI_TOGGLE)) {
				// Acts only from the two stable states. While Wi-Fi is enabling, disabling or
				// unknown, a tap does nothing.
				if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
					mWifiManager.setWifiEnabled(true); // 如果关闭那么打开之！
				} else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					mWifiManager.setWifiEnabled(false); // 如果打开那么关闭之！
				}
			} else if (action.equals(ACTION_NETWORK_TOGGLE)) {
				// 利用反射调用setMobileDataEnabled和getMobileDataEnabled
				boolean enableBeforeClick = false;
				try {
					// The current connection state is taken first as a fallback.
					// getMobileDataEnabled then overwrites it if reflection succeeds, so the catch
					// block still has a best guess when reflection fails early.
					NetworkInfo networkinfo = mConnectivityManager.getActiveNetworkInfo();
					if (networkinfo != null && networkinfo.isConnected()) {
						enableBeforeClick = true;
					}
					final Class<?> cmClass = mConnectivityManager.getClass();
					final Class<?>[] argClasses = new Class[] { boolean.class };
					Method methodGetMobileDataEnabled = cmClass.getMethod("getMobileDataEnabled");
					enableBeforeClick = (Boolean) methodGetMobileDataEnabled.invoke(mConnectivityManager);

					Method methodSetMobileDataEnabled = cmClass.getMethod("setMobileDataEnabled", argClasses);
					// Writes the inverted state, then tells local listeners the new value under
					// extra_key_mobile_network_enable.
					methodSetMobileDataEnabled.invoke(mConnectivityManager, !enableBeforeClick);
					LocalBroadcastManager.getInstance(ScreenService.this)
							.sendBroadcast(new Intent("com.first.screen.ACTION_MOBILE_NETWORK_STATE_CHANGE").putExtra("extra_key_mobile_network_enable", !enableBeforeClick));
					LogUtil.d(TAG, "setMobileDataEnabled" + !enableBeforeClick);
				} catch (Exception e) {
					LogUtil.d(TAG, "reflect to MobileDataEnabled failed");
					e.printStackTrace();
					// When reflection fails, settings are opened only if data was judged off.
					if (enableBeforeClick == false) {
						try {
							startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			} else if (action.equals(ACTION_BLUETOOTH_TOGGLE)) {
				// A null adapter means the device has no Bluetooth.
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter == null)
					ToastUtil.showToastForShortDuration(R.string.there_is_no_bluetooth);
				else {
					if (bluetoothAdapter.isEnabled())
						bluetoothAdapter.disable();
					else
						bluetoothAdapter.enable();
				}
			} else if (action.equals(ACTION_NODISTURB_TOGGLE)) {
				// Silent and vibrate both go to normal, and normal goes to vibrate. This toggle
				// never selects silent mode itself.
				switch (mAudioManager.getRingerMode()) {
					case AudioManager.RINGER_MODE_SILENT:
					case AudioManager.RINGER_MODE_VIBRATE:
						mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						break;
					case AudioManager.RINGER_MODE_NORMAL:
						mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						break;
				}
			} else if (action.equals(ACTION_ROTATION_TOGGLE)) {
				// Same pattern as airplane mode: "0" becomes "1" and any other value becomes "0".
				// A missing value ends in the outer catch.
				if(Settings.System.getString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals("0")){
					Settings.System.putString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "1");
					
				}else{
					Settings.System.putString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "0");
					
				}
			} else if (action.equals(ACTION_PLAY)) {
				mMusicPlayController.processPlayRequest();
			} else if (action.equals(ACTION_PAUSE)) {
				mMusicPlayController.processPauseRequest();
			} else if (action.equals(ACTION_STOP)) {
				mMusicPlayController.processStopRequest();
			} else if (action.equals(ACTION_PREVIOUS)) {
				mMusicPlayController.processPreviousRequest();
			} else if (action.equals(ACTION_NEXT)) {
				mMusicPlayController.processNextRequest();
			} else if (action.equals(ACTION_REGISTER_SCREEN_RECEIVER)) {
				registerScreenReceiver();
			} else if (action.equals(ACTION_UNREGISTER_SCREEN_RECEIVER)) {
				unregisterScreenReceiver();
			} else if (action.equals(ACTION_DOWNLOAD_SCREEN_WALLPAPER)) {
				// Looks up MainActivity's handler through the application's map of references. A
				// cleared reference yields null and nothing is sent. A missing map entry throws on
				// get and ends in the outer catch. The message carries arg1 and arg2 of -1 and a
				// boxed 0 as obj.
				Handler mainActivityHandler = MyApplication.mHandlers.get(MainActivity.class.getName()).get();
				if (mainActivityHandler != null) {
					mainActivityHandler.sendMessage(mainActivityHandler.obtainMessage(Constant.MSG_CHANGE_SCREEN_WALLPAPER, -1, -1, 0));
				}
			} else if (action.equals(ACTION_STAY_FOREGROUND_FOR_DRAGBALL)) {
				// 隐藏拖拽按钮，并显示通知以保持前台服务
				mRefreshTask.hideSmallWindow(true);

				// The ongoing notification keeps the service in the foreground while the floating
				// ball is hidden. Tapping it sends ACTION_SHOW_DRAGBALL back here.
				setUpAsForeground();
			} else if (action.equals(ACTION_SHOW_DRAGBALL)) {
				LogUtil.d(TAG, "ACTION_SHOW_DRAGBALL");
				// Undoes the previous branch. stopForeground(true) also removes the notification.
				mRefreshTask.hideSmallWindow(false);
				stopForeground(true);
			} else if (action.equals(ACTION_DIAL)) {
				startActivity(new Intent(Intent.ACTION_DIAL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// The timer is cancelled before anything the refresh task may use is released or set to
		// null.
		mTimer.cancel();
		mTimer.purge();
		// Both preference listeners are removed before the fields are cleared, so no callback
		// arrives after that.
		mDefaultPreferences.unregisterOnSharedPreferenceChangeListener(mRefreshTask);
		mDefaultPreferences.unregisterOnSharedPreferenceChangeListener(this);
		unregisterReceiver(mExternalStorageReceiver);
		unregisterReceiver(mDownloadReceiver);
		// Guarded by mIsScreenReceiverRegistered, so this is also correct when the lock screen was
		// already off.
		unregisterScreenReceiver(); // also gives the keyguard back
		mMusicPlayController.release();
		mMusicPlayController = null;
		mFlashLight = null;
		mTimer = null;
		mWifiManager = null;
		mAudioManager = null;
		mConnectivityManager = null;
		mKeyguardLock = null;
		mRefreshTask = null;
		mExternalStorageReceiver = null;
		mDownloadReceiver = null;
		mScreenReceiver = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.i(TAG, "onBind");
		return mBinder;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("key_lockscreen_enable")) {
			// The default of true matches the default in registerScreenReceiver. That method
			// checks the flag again through StorageUtil, so registration also needs that store to
			// read true.
			boolean isLockscreenIsOpened = sharedPreferences.getBoolean("key_lockscreen_enable", true);

			if (isLockscreenIsOpened) {
				registerScreenReceiver();
			} else {
				unregisterScreenReceiver();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setUpAsForeground() {

		// Aims the tap back at this service as ACTION_SHOW_DRAGBALL. With request code 0 and
		// FLAG_UPDATE_CURRENT, repeated calls reuse a single PendingIntent.
		Intent dragballIntent = new Intent(this, ScreenService.class).setAction(ACTION_SHOW_DRAGBALL);
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, dragballIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n = new NotificationCompat.Builder(getApplicationContext()).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.dragball_normal))
				.setSmallIcon(R.drawable.dragball_normal).setOngoing(true).setTicker(getString(R.string.float_button_is_here)).setWhen(System.currentTimeMillis())
				.setContentTitle(getString(R.string.float_button_is_here)).setContentText(getString(R.string.click_to_return_screen)).setContentIntent(pi).build();
		// The fixed notification id means repeated calls replace the one notification instead of
		// adding more.
		startForeground(Constant.NOTIFICATION_ID_DRAGBALL, n);
	}

	private void registerScreenReceiver() {

		// Registers only when the lockscreen flag is on and the receiver is not already
		// registered. Repeated calls from onCreate, onStartCommand and the preference listener are
		// therefore harmless.
		if (StorageUtil.getDB("key_lockscreen_enable", true) && !mIsScreenReceiverRegistered) {
			LogUtil.d(TAG, "registerScreenReceiver");
			mIsScreenReceiverRegistered = true;
			IntentFilter i = new IntentFilter();
			i.addAction(Intent.ACTION_SCREEN_OFF);
			i.addAction(Intent.ACTION_SCREEN_ON);
			i.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			// The highest priority means this receiver is called first among receivers of ordered
			// broadcasts.
			i.setPriority(Integer.MAX_VALUE);
			registerReceiver(mScreenReceiver, i);
			// Hides the system keyguard while the screen receiver is active.
			// unregisterScreenReceiver turns it back on.
			mKeyguardLock.disableKeyguard();
		}
	}

	private void unregisterScreenReceiver() {
		if (mIsScreenReceiverRegistered) {
			LogUtil.d(TAG, "unregisterScreenReceiver");
			mIsScreenReceiverRegistered = false;
			unregisterReceiver(mScreenReceiver);
			mKeyguardLock.reenableKeyguard();
		}
	}

	private void startWatchingExternalStorage() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.setPriority(Integer.MAX_VALUE);
		// Media broadcasts carry a file: data URI, and a filter without a matching data scheme
		// would never match them.
		intentFilter.addDataScheme("file");
		registerReceiver(mExternalStorageReceiver, intentFilter);
	}

	private AlertDialog showSystemDialog() {
		View v = View.inflate(getApplicationContext(), R.xml.preference, null);
		AlertDialog.Builder b = new AlertDialog.Builder(getApplicationContext());
		b.setView(v);
		b.setTitle("");
		AlertDialog dialog = b.create();

		return dialog;
	}
}
