/*
 * Hosts the full-screen lock screen: a swipeable pager over a switchable wallpaper with a dimming
 * mask. When "key_password_enable" is off, reaching the password page unlocks at once. Two
 * receivers feed it: a global one for phone-state, drawer and progress actions, and a local one
 * for opening the in-locker browser, closing the lock, or jumping to the password page. Unlocking
 * through closeLocker is delayed and finished by MyHandler, which is also stored in
 * MyApplication.mHandlers under this class name; onDestroy unregisters both receivers and removes
 * that handler.
 */
package com.first.screen.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.first.screen.adapter.MainPagerAdapter;
import com.first.screen.application.MyApplication;
import com.first.screen.fragment.BottomFragment;
import com.first.screen.fragment.MainFrameFragment;
import com.first.screen.fragment.PasswordKeyboardFragment;
import com.first.screen.receiver.GeneralReceiver;
import com.first.screen.util.Constant;
import com.first.screen.util.LogUtil;
import com.first.screen.util.WallPaperHelper;
import com.first.screen.widget.MyViewPager;
import com.nortatec.screenlock.HotAirBalloonHD.R;
import com.risesdk.main.RiseSdk;
import com.risesdk.td.TDHelper;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends FragmentActivity
		implements
		ViewPager.OnPageChangeListener,
		ViewSwitcher.ViewFactory,
		View.OnClickListener {

	/**
	 * Global actions handled by mReceiver: progress goes to the bottom page, and the drawer
	 * actions go to the main-screen fragment.
	 */
	public static final String ACTION_DO_PROGRESS = "ACTION_DO_PROGRESS";
	public static final String ACTION_CLOSE_DRAWER = "ACTION_CLOSE_DRAWER";
	public static final String ACTION_OPEN_DRAWER = "ACTION_OPEN_DRAWER";
	public static final String ACTION_CHANGE_CHECKBOX = "ACTION_CHANGE_CHECKBOX";

	private static final String TAG = MainActivity.class.getSimpleName();
	private View main;
	private Window window;
	/**
	 * Milliseconds closeLocker waits before MSG_CLOSE_SCREEN_LOCK is handled.
	 */
	private final int CLOSE_LOCKER_DELAY = 200;

	private ImageSwitcher mWall = null;// 视图切换
	private MyViewPager mViewPager = null;
	private ImageView mMask = null;
	private MainPagerAdapter mAdapter = null;
	/**
	 * Read once in onCreate; it decides whether selecting the password page unlocks directly.
	 */
	private boolean mEnablePassword = false;
	private SharedPreferences mDefaultSP = null;
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * The browser action is ignored when its bundle extra is missing, while the password-page
	 * action passes a possibly null bundle on to switchToPage.
	 */
	private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.first.screen.ACTION_START_WEB_BROWSER")) {
				Bundle args = intent
						.getBundleExtra("extra_key_web_browse_arguments");
				if (args != null) {
					mAdapter.showWebBrowseFragment(args);
					switchToPage(MainPagerAdapter.PAGE_POSITION_WEB_BROWSER, null);
				}
			} else if (intent.getAction().equals(
					"com.first.screen.ACTION_CLOSE_SCREEN_LOCK")) {
				closeLocker(null);
			} else if (intent.getAction().equals(
					"com.first.screen.ACTION_GO_TO_PASSWORD_PAGE")) {
				Bundle args = intent
						.getBundleExtra("extra_key_arguments_for_screen_closed");
				switchToPage(MainPagerAdapter.PAGE_POSITION_PASSWORD_INPUT, args);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate--->task id = " + getTaskId());
		super.onCreate(savedInstanceState);
		RiseSdk.Instance().onCreate(this);
		
		// Stored as a SoftReference keyed by class name; onDestroy removes the same key.
		MyApplication.mHandlers.put(MainActivity.class.getName(),
				new SoftReference<Handler>(mHandler));

		// Theme and window features are applied before setContentView, since requestWindowFeature
		// throws once content has been set.
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.viewpager);// 布局显示
		mWall = (ImageSwitcher) findViewById(R.id.wall);
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
		mMask = (ImageView) findViewById(R.id.mask);
		mAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// Starts on the main-screen page; onPageScrolled derives the mask from scroll offsets
		// starting at this page.
		mViewPager.setCurrentItem(MainPagerAdapter.PAGE_POSITION_MAIN_SCREEN);
		mViewPager.setOnPageChangeListener(this);
		mWall.setFactory(this);

		mDefaultSP = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		mEnablePassword = mDefaultSP.getBoolean("key_password_enable", false);
		// Tells the adapter whether the password page should hold the input, following the stored
		// preference.
		mAdapter.showPasswordInputPage(mEnablePassword);

		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(ACTION_DO_PROGRESS);
		filter.addAction(ACTION_CLOSE_DRAWER);
		filter.addAction(ACTION_OPEN_DRAWER);
		filter.addAction("lockscreenbroadcast");
		// Receives system-wide broadcasts, including the phone state change that closes the lock
		// during a call.
		registerReceiver(mReceiver, filter);
		

		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("com.first.screen.ACTION_START_WEB_BROWSER");
		localFilter.addAction("com.first.screen.ACTION_CLOSE_SCREEN_LOCK");
		localFilter.addAction("com.first.screen.ACTION_GO_TO_PASSWORD_PAGE");
		LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(
				mLocalReceiver, localFilter);

		initWallPaper();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RiseSdk.Instance().onResume(this);
		RiseSdk.Instance().closeBanner();
		TDHelper.onEvent("MainActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		RiseSdk.Instance().onPause();
	}

	/**
	 * Only sets the default image; MSG_CHANGE_SCREEN_WALLPAPER later swaps in other wallpapers.
	 */
	private void initWallPaper() {
		setDefaultWallpaper();
	}

	private void setDefaultWallpaper() {
		Bitmap defaultWallpaper = WallPaperHelper
				.getDefaultWallPaper(MainActivity.this);
		// Leaves the switcher empty when no default bitmap is available.
		if (defaultWallpaper != null) {
			mWall.setImageDrawable(new BitmapDrawable(getResources(),
					defaultWallpaper));
		}
	}

	/**
	 * Returns the package of the first home-screen activity whose app carries FLAG_SYSTEM, or null
	 * when none resolves or none is a system app.
	 */
	private String getSystemLauncher() {
		Intent intent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolves != null && resolves.size() > 0) {
			for (int i = 0; i < resolves.size(); i++) {
				if ((resolves.get(i).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					return resolves.get(i).activityInfo.applicationInfo.packageName;
				}
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy--->task id = " + getTaskId());
		super.onDestroy();
		unregisterReceiver(mReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mLocalReceiver);
		MyApplication.mHandlers.remove(MainActivity.class.getName());
	}


	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, so a pulled-down status bar is collapsed again when focus
		// returns; any reflection or invocation failure is only logged.
		try {
			// collapse the status bar through the hidden StatusBarManager API
			Object service = getSystemService("statusbar");
			Class statusbarManager = Class
					.forName("android.app.StatusBarManager");
			Method collapse = statusbarManager.getMethod("collapse");
			collapse.invoke(service);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// On the password page the mask fades from alpha 150 as the next page slides in, e.g.
		// offset 0.4 gives (1-0.4)*150 = 90, but only when that page holds a
		// PasswordKeyboardFragment. On the main-screen page it darkens as the offset grows, e.g.
		// 0.5 gives 180*0.5 = 90.
		switch (position) {
			case MainPagerAdapter.PAGE_POSITION_PASSWORD_INPUT :
				Object item = mAdapter
						.getItem(MainPagerAdapter.PAGE_POSITION_PASSWORD_INPUT);
				if (item instanceof PasswordKeyboardFragment) {
					int alpha = (int) ((1 - positionOffset) * 150);
					mMask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
				}
				break;
			case MainPagerAdapter.PAGE_POSITION_MAIN_SCREEN :
				int alpha = (int) (180 * positionOffset);
				mMask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
				break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		LogUtil.i(TAG, "onPageSelected at pager " + position);
		// With passwords disabled, the password page acts as the unlock target: arriving there
		// schedules the close.
		if (position == MainPagerAdapter.PAGE_POSITION_PASSWORD_INPUT
				&& !mEnablePassword) {
			closeLocker(null);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
			// Starting a drag from any page closes the main-screen drawer so it does not stay open
			// during the swipe.
			case ViewPager.SCROLL_STATE_DRAGGING :
				Object item = mAdapter.getItem(MainPagerAdapter.PAGE_POSITION_MAIN_SCREEN);
				if (item instanceof MainFrameFragment) {
					Log.e("viewpager", "running");
					((MainFrameFragment) item).closeDrawer();
				}

				break;
		}

	}

	/**
	 * The close waits CLOSE_LOCKER_DELAY; args may carry an action for MyHandler to run before
	 * finishing.
	 */
	public void closeLocker(Bundle args) {
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(MyHandler.MSG_CLOSE_SCREEN_LOCK, args),
				CLOSE_LOCKER_DELAY);
	}

	public void switchToPage(int pageIndex, Bundle arguments) {
		if (mViewPager != null) {
			// The factor 6 is set only around this one animated setCurrentItem call and is put
			// back to 1 right after it.
			mViewPager.setScrollDurationFactor(6);
			mViewPager.setCurrentItem(pageIndex, true);
			mViewPager.setScrollDurationFactor(1);
			// Arguments are handed to the target page after the page switch has been started.
			mAdapter.setArgumentsToPage(pageIndex, arguments);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A call state change records that the lock was showing and finishes the activity
			// directly, without the close delay or fade.
			if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				GeneralReceiver.isLockScreenShowingBeforeIncomingCall = true;
				MainActivity.this.finish();
			} else if (action.equals(ACTION_CLOSE_DRAWER)) {
				// The casts in these branches assume the adapter returns those fragment types at
				// these positions.
				Object item = mAdapter.getItem(MainPagerAdapter.PAGE_POSITION_MAIN_SCREEN);
				if (item != null) {
					((MainFrameFragment) item).closeDrawer();
				}
			} else if (action.equals(ACTION_OPEN_DRAWER)) {
				Object item = mAdapter.getItem(MainPagerAdapter.PAGE_POSITION_MAIN_SCREEN);
				if (item != null) {
					((MainFrameFragment) item).openDrawer();
				}
			} else if (action.equals(ACTION_DO_PROGRESS)) {
				Object item = mAdapter
						.getItem(MainPagerAdapter.PAGE_POSITION_BOTTOM);
				if (item != null) {
					((BottomFragment) item).do_deal_progress();
				}
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// do nothing
	}

	@SuppressLint("NewApi")

	@Override
	public View makeView() {
		LogUtil.d(TAG, "makeView");
		ImageView i = new ImageView(MainActivity.this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		i.setLayoutParams(params);
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return i;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v){
		// Cycles hidden navigation to visible to low profile and back to hidden navigation; the
		// comparisons are exact, so any combined flag value matches no branch and is left
		// unchanged.
		int vis = main.getSystemUiVisibility();
		
		if (vis == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
			main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			} 
		else if (vis == View.SYSTEM_UI_FLAG_VISIBLE) {
			main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		else if (vis == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
			main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	
	}

	/**
	 * Handles close and wallpaper messages for the activity it was built with; mActivity is taken
	 * from the weak reference once, at construction.
	 */
	private static class MyHandler extends Handler {
		public static final int MSG_CLOSE_SCREEN_LOCK = 0x001;
		public static final int MSG_CHANGE_SCREEN_WALLPAPER = 0x008;

		WeakReference<MainActivity> mWeakReference = null;
		MainActivity mActivity = null;

		public MyHandler(MainActivity activity) {
			mWeakReference = new WeakReference<MainActivity>(activity);
			mActivity = mWeakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {

			handle : switch (msg.what) {
				case MSG_CLOSE_SCREEN_LOCK :
					// An optional Bundle picks a follow-up action through
					// "key_flag_action_after_close_screen"; with -1 or no bundle the activity just
					// finishes with a fade.
					if (msg.obj != null && msg.obj instanceof Bundle) {
						Bundle bundle = (Bundle) msg.obj;
						int action = bundle.getInt(
								"key_flag_action_after_close_screen", -1);
						if (action != -1) {
							switch (action) {
								case Constant.FLAG_ACTION_GO_TO_SETTING :
									mActivity
											.startActivity(new Intent(
													mActivity,
													SettingActivity.class)
													.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
									break;
								// With a URL, it first tries the app given by setPackage, then a
								// browser activity by class name (which also broadcasts a lock
								// close), and if both are missing it shows the page here. A null
								// URL only finishes.
								case Constant.FLAG_ACTION_GO_TO_GOOGLE_PLAY :
									String url = bundle
											.getString("key_request_web_url");
									if (url != null) {
										try {
											mActivity
													.startActivity(new Intent(
															Intent.ACTION_VIEW,
															Uri.parse(url))
															.setPackage("com.android.vending")
															.setFlags(
																	Intent.FLAG_ACTIVITY_NEW_TASK));
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
											try {
												mActivity
														.startActivity(new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(url))
																.setClassName(
																		"com.android.browser",
																		"com.android.browser.BrowserActivity")
																.setFlags(
																		Intent.FLAG_ACTIVITY_NEW_TASK));
												LocalBroadcastManager
														.getInstance(mActivity)
														.sendBroadcast(
																new Intent(
																		"com.first.screen.ACTION_CLOSE_SCREEN_LOCK"));
											} catch (ActivityNotFoundException e1) {
												e1.printStackTrace();
												// no browser available: show the page inside the locker
												Bundle args = new Bundle();
												args.putString(
														"key_request_web_url",
														url);
												Intent localIntent = new Intent(
														"com.first.screen.ACTION_START_WEB_BROWSER")
														.putExtra(
																"extra_key_web_browse_arguments",
																args);
												LocalBroadcastManager
														.getInstance(mActivity)
														.sendBroadcast(
																localIntent);
												// Leaves the whole switch so the activity stays open
												// to show the web page instead of finishing.
												break handle;
											}
										}
									}
									break;
								default :
									break;
							}
						}
					}
					// Reached after the settings launch, after either outside app launch, and for
					// plain closes.
					mActivity.finish();
					mActivity.overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;

				case MSG_CHANGE_SCREEN_WALLPAPER :
					LogUtil.d(TAG, "MSG_CHANGE_SCREEN_WALLPAPER");
					try {
						DisplayMetrics metrics = new DisplayMetrics();
						mActivity.getWindowManager().getDefaultDisplay()
								.getMetrics(metrics);
						// Sizes the next wallpaper to the display's pixel metrics; any exception,
						// including one from loading the image, falls back to the default
						// wallpaper.
						mActivity.mWall.setImageDrawable(new BitmapDrawable(mActivity
								.getResources(), WallPaperHelper.getNextWallPaper(
								mActivity, metrics.widthPixels,
								metrics.heightPixels)));
					} catch (Exception e) {
						e.printStackTrace();
						mActivity.setDefaultWallpaper();
					}
					break;
				default :
					break;
			}
		}
	}
}
