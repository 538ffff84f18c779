/*
 * Builds the lock screen frame by placing MainFragment in the main content area and BottomFragment
 * inside a SlidingDrawer. It keeps the drawer handle image, a dimming mask, the rocket button and
 * MainFragment's static isOpen and mSliding flags in step with the drawer's state. On attach it
 * registers a handler in MyApplication.mHandlers under its class name, and on detach it removes
 * it; message 8 on that handler updates the download progress bar. populateFragment runs from
 * onActivityCreated, after onCreateView has looked up the views it uses. On detach it has two
 * paths: when the lock is active, it clears the framework's child fragment manager by reflection
 * and stores an incremented detach count; otherwise it starts LockActivity.
 */
package com.first.screen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;

import com.first.screen.activity.LockActivity;
import com.first.screen.activity.MainActivity;
import com.first.screen.application.MyApplication;
import com.first.screen.interpolator.BounceInterpolator;
import com.first.screen.interpolator.EasingType;
import com.first.screen.interpolator.ExpoInterpolator;
import com.first.screen.util.LogUtil;
import com.first.screen.util.StorageUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;
import com.risesdk.td.TDHelper;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class MainFrameFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = MainFrameFragment.class.getSimpleName();
	private SlidingDrawer mSlidingDrawer = null;
	private ImageView mHandle;
	private ProgressBar mProgress = null;
	private BottomFragment bottomFrag;
	private ImageButton mSettingTunnel = null; // 设置按钮
	private SharedPreferences mDefaultSP = null;
	private MainActivity mActivity = null;

	private ImageView mFragmentMask = null;
	private LinearLayout mLayout_Laughing_rocket = null;
	private ImageView mLaughing_rocket = null;
	/**
	 * Built with the fragment instance itself, so it exists before onAttach publishes it.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	@Override
	public void onAttach(Activity activity) {
		LogUtil.i(TAG, "onAttach");
		super.onAttach(activity);
		// Any other host fails at attach. mActivity is used later in onDetach for the lock check
		// and for building the LockActivity intent.
		if (!(activity instanceof MainActivity)) {
			throw new ClassCastException("The host activity must be "
					+ MainActivity.class.getName());
		} else {
			mActivity = (MainActivity) activity;
		}
		// Published as a SoftReference keyed by class name so that other code can find this
		// handler and post progress messages to it; onDetach removes the entry.
		MyApplication.mHandlers.put(MainFrameFragment.class.getName(),
				new SoftReference<Handler>(mHandler));
		mDefaultSP = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mainframe,
				container, false);

		mFragmentMask = (ImageView) rootView
				.findViewById(R.id.fragment_mask);
		mSlidingDrawer = (SlidingDrawer) rootView
				.findViewById(R.id.slidingdrawer);
		mHandle = (ImageView) rootView.findViewById(R.id.handleImg);
		mProgress = (ProgressBar) rootView.findViewById(R.id.download_progress);
		mLayout_Laughing_rocket = (LinearLayout) rootView
				.findViewById(R.id.layout_laughing_rocket);
		mLaughing_rocket = (ImageView) rootView
				.findViewById(R.id.laughing_rocket);
		// 178 out of 255 makes the rocket's background about 70% opaque.
		mLaughing_rocket.getBackground().setAlpha(178);
		mLayout_Laughing_rocket.setOnClickListener(this);
		// onViewCreated overwrites this background with handle_down_white, and the drawer
		// listeners later switch it between sliding_handle_back and slidingdraw_handle.
		mHandle.setBackgroundResource(R.drawable.slidingdraw_handle);
		return rootView;
	}

	public void closeDrawer() {
		Log.e("closeDrawer","closesDrawer");
		Log.e("closeDrawer","mSlidingDrawer =");
		// Does nothing before the view exists or when the drawer is already closed. animateClose
		// leads to onDrawerClosed, which resets isOpen.
		if (mSlidingDrawer != null && mSlidingDrawer.isOpened()) {
			Log.e("closeDrawer","closesDrawer2");
			mSlidingDrawer.animateClose();
		}
	}

	public void openDrawer() {
		if (mSlidingDrawer != null && !mSlidingDrawer.isOpened()) {
			mSlidingDrawer.animateOpen();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		final BounceInterpolator mBounceInterpolator = new BounceInterpolator(
				EasingType.Type.OUT);
		final ExpoInterpolator mExpoInterpolator = new ExpoInterpolator(
				EasingType.Type.OUT);

		// Replaces the handle background set in onCreateView, because onViewCreated runs after it.
		mHandle.setBackgroundResource(R.drawable.handle_down_white);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		populateFragment();

	}

	@Override
	public void onPause() {
		LogUtil.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		LogUtil.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogUtil.i(TAG, "onDestroyView");
		super.onDestroyView();
	}

	public BottomFragment getBottom() {
		return bottomFrag;
	}

	/**
	 * Uses replace rather than add, so a second call swaps in fresh child fragments instead of
	 * stacking them. Both commits are asynchronous, so bottomFrag exists as an object before its
	 * view does.
	 */
	public void populateFragment() {
		Fragment frag1 = new MainFragment();
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.maincontent, frag1, frag1.getClass().getSimpleName())
				.commit();
		bottomFrag = new BottomFragment();
		// BottomFragment goes into the drawer's content view, so that view needs an id in the
		// layout.
		int containerId = mSlidingDrawer.getContent().getId();
    Log.e("tga","populateFragment is running");
		getChildFragmentManager()
				.beginTransaction()
				.replace(containerId, bottomFrag,
						bottomFrag.getClass().getSimpleName())
				.commit();

		MainFragment.isOpen = false;
		mSlidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

					@Override
					public void onDrawerOpened() {
                      Log.e("isOpened", "DrawerOpened "+MainFragment.isOpen);
						mHandle.setBackgroundResource(R.drawable.sliding_handle_back);
						// Opening and closing the drawer, and setting up a new one, which starts
						// closed, are the only places isOpen changes; MainFragment's swipe logic
						// relies on it.
						MainFragment.isOpen = true;
						// Alpha 100 out of 255 black dims the main content while the drawer is
						// open; the close listener sets it back to fully transparent.
						mFragmentMask.setBackgroundColor(Color.argb(100, 0, 0, 0));

					}
				});

		mSlidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
                        Log.e("isOpened", "DrawerClosed "+MainFragment.isOpen);
						mHandle.setBackgroundResource(R.drawable.slidingdraw_handle);
						MainFragment.isOpen = false;
						mFragmentMask.setBackgroundColor(Color.argb(0, 0, 0, 0));
						// Shows the rocket button again on close; the click handler hid it when it
						// opened the drawer.
						mLayout_Laughing_rocket.setVisibility(View.VISIBLE);
                        
					}
				});

		mSlidingDrawer
				.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
					@Override
					public void onScrollStarted() {
						// mSliding stays true from the start of a drag or animation until the
						// scroll ends.
						MainFragment.mSliding = true;
					}

					@Override
					public void onScrollEnded() {
						MainFragment.mSliding = false;
					}
				});

	}

	@Override
	public void onDetach() {
		super.onDetach();

		// The handler entry is removed first, so other code no longer looks up this fragment after
		// detach.
		MyApplication.mHandlers.remove(MainFrameFragment.class.getName());

		try {
			// The count is read with a default of 0 and incremented, but it is stored only in the
			// lock-active branch.
			int detachCount = StorageUtil.getDB("DETACH_COUNT", 0);
			detachCount += 1;
			if (LockActivity.isLockActive(mActivity))
			{
				// 通过反射将 mChildFragmentManager 置为 null
				Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
				f.setAccessible(true);
				f.set(this, null);
				StorageUtil.putDB("DETACH_COUNT", detachCount);
				StorageUtil.saveDB();
			}
			else
			{
				// FLAG_ACTIVITY_NEW_TASK lets the activity start from this detaching context.
				startActivity(new Intent(mActivity, LockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_laughing_rocket:
			// Opens the drawer, hides the rocket and starts the bottom fragment's progress
			// handling. getBottom is non-null here because populateFragment ran in
			// onActivityCreated.
			mSlidingDrawer.animateOpen();
			mLayout_Laughing_rocket.setVisibility(View.GONE);
			getBottom().do_deal_progress();
			TDHelper.onEvent("OnBottomRocketClick");
			break;
		default:
			break;
		}
	}

	/**
	 * Resolves the fragment once, in the constructor, into mFragment, and handleMessage works
	 * through that field.
	 */
	private static class MyHandler extends Handler {

		WeakReference<MainFrameFragment> mWeakReference = null;
		MainFrameFragment mFragment = null;

		public MyHandler(MainFrameFragment fragment) {
			mWeakReference = new WeakReference<MainFrameFragment>(fragment);
			mFragment = mWeakReference.get();
      Log.e("tag", "mHandler in");
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 8:

				// arg1 is the amount done and arg2 the total; the check avoids dividing by zero.
				// For example, arg1 = 30, arg2 = 120 and a max of 100 give 0.25 × 100 = 25. The
				// 1.0 factor keeps the division from truncating to 0.
				if (msg.arg2 > 0) {
					int process = (int) (1.0 * msg.arg1 / msg.arg2 * mFragment.mProgress
							.getMax());
					mFragment.mProgress.setProgress(process);
					// The bar hides once it reaches its max and shows again for any smaller value.
					if (process == mFragment.mProgress.getMax()) {
						mFragment.mProgress.setVisibility(View.GONE);
					} else {
						mFragment.mProgress.setVisibility(View.VISIBLE);
					}
				}
				break;

			default:
				break;
			}
		}
	}
}
