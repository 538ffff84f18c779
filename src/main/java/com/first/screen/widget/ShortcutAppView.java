/*
 * Shows a grid of eight app shortcut slots, each an icon and a title taken from an inflated
 * layout. init binds the views, tags each icon with its slot index, makes this view the click and
 * long-click listener, and fills slots from the package names stored in default shared preferences
 * under the chooser activity's KEY_APP_SLOT keys. A click on an empty slot opens the chooser for
 * that index, and a click on a filled slot launches the stored package; both then call
 * removeBigWindowSmoothly. A long click on a filled slot deletes its stored name and resets the
 * slot to its empty look.
 */
package com.first.screen.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.first.screen.activity.PreferedAppShortcutChooseActivity;
import com.first.screen.entity.PackageItem;
import com.first.screen.util.FloatWindowManager;
import com.nortatec.screenlock.HotAirBalloonHD.R;

public class ShortcutAppView extends TableLayout implements View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = ShortcutAppView.class.getSimpleName();

	/**
	 * Intent extra key that passes the chosen slot index to the chooser activity.
	 */
	public static final String SLOT_POSITION = "slot_position";
	private ImageView[] mView_SlotIcon = null;
	private TextView[] mView_SlotTitle = null;
	/**
	 * Parallel to the icon and title arrays by index; a null entry marks an empty slot.
	 */
	private PackageItem[] mPackageItems = null;
	private PackageManager mPM = null;

	public ShortcutAppView(Context context) {
		super(context);
		init();
	}

	public ShortcutAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Taken again here, since a detach drops it and the view can be attached again.
		mPM = getContext().getPackageManager();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mPM = null;
	}

	private void init() {
		mPM = getContext().getPackageManager();
		LayoutInflater.from(getContext()).inflate(R.layout.shortcut_apps, this,
				true);
		mView_SlotIcon = new ImageView[8];
		// The order of these lookups sets the slot index, so slot1 is index 0 and slot8 is index
		// 7.
		mView_SlotIcon[0] = (ImageView) this
				.findViewById(R.id.shortcut_app_slot1);
		mView_SlotIcon[1] = (ImageView) this
				.findViewById(R.id.shortcut_app_slot2);
		mView_SlotIcon[2] = (ImageView) this
				.findViewById(R.id.shortcut_app_slot3);
		mView_SlotIcon[3] = (ImageView) this
				.findViewById(R.id.shortcut_app_slot4);
		mView_SlotIcon[4] = (ImageView) this
				.findViewById(R.id.shortcut_app_slot5);
		mView_SlotIcon[5] = (ImageView) this
				.findViewById(R.id.shortcut_app_slot6);
		mView_SlotIcon[6] = (ImageView) this
				.findViewById(R.id.shortcut_app_slot7);
		mView_SlotIcon[7] = (ImageView) this
				.findViewById(R.id.shortcut_app_slot8);

		mView_SlotTitle = new TextView[8];
		mView_SlotTitle[0] = (TextView) this
				.findViewById(R.id.shortcut_app_slot1_title);
		mView_SlotTitle[1] = (TextView) this
				.findViewById(R.id.shortcut_app_slot2_title);
		mView_SlotTitle[2] = (TextView) this
				.findViewById(R.id.shortcut_app_slot3_title);
		mView_SlotTitle[3] = (TextView) this
				.findViewById(R.id.shortcut_app_slot4_title);
		mView_SlotTitle[4] = (TextView) this
				.findViewById(R.id.shortcut_app_slot5_title);
		mView_SlotTitle[5] = (TextView) this
				.findViewById(R.id.shortcut_app_slot6_title);
		mView_SlotTitle[6] = (TextView) this
				.findViewById(R.id.shortcut_app_slot7_title);
		mView_SlotTitle[7] = (TextView) this
				.findViewById(R.id.shortcut_app_slot8_title);

		// init package items
		mPackageItems = new PackageItem[mView_SlotIcon.length];

		// tag each slot with its index and bind listeners
		for (int i = 0; i < mView_SlotIcon.length; i++) {
			// The Integer index stored here is what the click handlers read back to find the
			// matching package, icon and title.
			mView_SlotIcon[i].setTag(R.id.shortcut_app_slot_container, i);
			mView_SlotIcon[i].setOnClickListener(this);
			mView_SlotIcon[i].setOnLongClickListener(this);
		}

		// fill each slot with the app stored for it by the chooser
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		for (int i = 0; i < mPackageItems.length; i++) {
			// Reads KEY_APP_SLOT[0] to KEY_APP_SLOT[7], so that array needs at least eight
			// entries.
			String packageName = sp.getString(PreferedAppShortcutChooseActivity.KEY_APP_SLOT[i], null);
			if (packageName == null) {
				continue;
			}
			try {
				ApplicationInfo info = mPM.getApplicationInfo(packageName, 0);
				mPackageItems[i] = new PackageItem();
				mPackageItems[i].setPackageName(packageName);
				mPackageItems[i].setName(mPM.getApplicationLabel(info).toString());
				mPackageItems[i].setIcon(mPM.getApplicationIcon(info));
				mView_SlotIcon[i].setImageDrawable(mPackageItems[i].getIcon());
				// On success the icon, label and PackageItem are all set together, so a non-null
				// item always has a shown icon and title.
				mView_SlotTitle[i].setText(mPackageItems[i].getName());
			} catch (PackageManager.NameNotFoundException e) {
				// the app is gone, so the slot stays empty
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shortcut_app_slot1:
		case R.id.shortcut_app_slot2:
		case R.id.shortcut_app_slot3:
		case R.id.shortcut_app_slot4:
		case R.id.shortcut_app_slot5:
		case R.id.shortcut_app_slot6:
		case R.id.shortcut_app_slot7:
		case R.id.shortcut_app_slot8:
			if (v.getTag(R.id.shortcut_app_slot_container) == null)
				break;
			// For example, a tap on shortcut_app_slot3 yields position 2.
			int position = (Integer) v
					.getTag(R.id.shortcut_app_slot_container);

			if (mPackageItems[position] == null) {
				// FLAG_ACTIVITY_NEW_TASK is required because the context here need not be an
				// activity.
				getContext().startActivity(
						new Intent(getContext(),
								PreferedAppShortcutChooseActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.putExtra(SLOT_POSITION, position));
				FloatWindowManager.removeBigWindowSmoothly();
			} else {
				try {
					// getLaunchIntentForPackage returns null for a package without a launch
					// activity; the resulting exception is caught below, so the window is still
					// removed.
					Intent intent = mPM
							.getLaunchIntentForPackage(mPackageItems[position].getPackageName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				FloatWindowManager.removeBigWindowSmoothly();
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Stays false only for ids outside the eight slots; every slot case returns true,
		// consuming the long press even when nothing is cleared.
		boolean result = false;
		switch (v.getId()) {
		case R.id.shortcut_app_slot1:
		case R.id.shortcut_app_slot2:
		case R.id.shortcut_app_slot3:
		case R.id.shortcut_app_slot4:
		case R.id.shortcut_app_slot5:
		case R.id.shortcut_app_slot6:
		case R.id.shortcut_app_slot7:
		case R.id.shortcut_app_slot8:
			if (v.getTag(R.id.shortcut_app_slot_container) == null) {
				result = true;
				break;
			}
			int position = (Integer) v
					.getTag(R.id.shortcut_app_slot_container);
			if (mPackageItems[position] == null) {
				result = true;
				break;
			}
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			// Storing null for the key makes the editor remove it, so init's null check treats
			// this slot as empty on the next build.
			sp.edit()
					.putString(PreferedAppShortcutChooseActivity.KEY_APP_SLOT[position],
							null).commit();
			mPackageItems[position] = null;
			// The empty look is restored by hand here, since init sets no image or background for
			// empty slots.
			mView_SlotIcon[position].setImageResource(R.drawable.action_new);
			mView_SlotIcon[position]
					.setBackgroundResource(R.drawable.button_bg_with_dashed_rect_stroke);
			mView_SlotTitle[position].setText(null);
			// Only index 1, the second slot, also resets the stored flag below.
			if (position == 1) {
				clearNeverUsedBefore();
			}
			result = true;
			break;
		}
		return result;
	}

	private void clearNeverUsedBefore() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// commit writes synchronously, so the flag is stored before the long click returns.
		sp.edit().putBoolean("pref_key_nerver_use_before", false).commit();
	}
}
