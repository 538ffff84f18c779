/*
 * Lets the user pick an installed app for one numbered shortcut slot and saves that app's package
 * name in the default shared preferences. onCreate reads the slot index from the launching intent,
 * attaches an adapter to the list with a loading spinner as its empty view, and starts
 * ListAppTask. onNewIntent replaces the slot index when the running instance is brought forward.
 * The task builds the filtered, sorted app list off the main thread and hands it to the adapter.
 * Tapping a row writes its package under KEY_APP_SLOT[slot] and closes the activity.
 */
package com.first.screen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.first.screen.adapter.InstalledAppAdapter;
import com.first.screen.entity.PackageItem;
import com.first.screen.util.LogUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreferedAppShortcutChooseActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = PreferedAppShortcutChooseActivity.class
			.getSimpleName();
	/**
	 * Preference keys indexed by slot position: position 0 maps to KEY_APP_SLOT_1, so
	 * slot_position 2 stores under KEY_APP_SLOT_3; the array holds eight keys, so positions run 0
	 * to 7.
	 */
	public static final String[] KEY_APP_SLOT = new String[] {
			"KEY_APP_SLOT_1", "KEY_APP_SLOT_2", "KEY_APP_SLOT_3",
			"KEY_APP_SLOT_4", "KEY_APP_SLOT_5", "KEY_APP_SLOT_6",
			"KEY_APP_SLOT_7", "KEY_APP_SLOT_8" };
	/**
	 * Slot index taken from the "slot_position" extra; -1 when the extra is absent.
	 */
	private int mSlotPos = -1;
	private ListView mView_AppList = null;
	private ProgressBar mView_Loading = null;
	private InstalledAppAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSlotPos = getIntent().getIntExtra("slot_position", -1);

		setContentView(R.layout.list_installed_app);
		mView_AppList = (ListView) findViewById(R.id.applist);
		mView_Loading = (ProgressBar) findViewById(R.id.applist_loading);
		// The spinner stands in for the list while the adapter is empty and disappears once
		// onPostExecute supplies rows.
		mView_AppList.setEmptyView(mView_Loading);
		mView_AppList.setOnItemClickListener(this);

		mAdapter = new InstalledAppAdapter(this);
		mView_AppList.setAdapter(mAdapter);

		new ListAppTask().execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only the slot index changes here; the app list already loaded is kept as is.
		mSlotPos = intent.getIntExtra("slot_position", -1);
	}

	private class ListAppTask extends
			AsyncTask<Void, Void, List<PackageItem>> {
		@Override
		protected List<PackageItem> doInBackground(Void... args) {
			LogUtil.i(TAG, "ListAppTask--->doInBackground");
			PackageManager appInfo = getPackageManager();

			List<ApplicationInfo> listInfo = appInfo
					.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			// Sorting happens before filtering, by the label PackageManager reports, so the
			// surviving items stay in display-name order.
			Collections.sort(listInfo, new ApplicationInfo.DisplayNameComparator(appInfo));

			List<PackageItem> data = new ArrayList<>();
			for (int index = 0; index < listInfo.size(); index++) {
				try {
					ApplicationInfo content = listInfo.get(index);
					// Keeps only installed, enabled, non-system apps with an icon resource; icon 0 would
					// have nothing to load. The list also holds uninstalled packages whose data is kept.
					if ((content.flags & ApplicationInfo.FLAG_SYSTEM) == 0
							&& (content.flags & ApplicationInfo.FLAG_INSTALLED) != 0
							&& content.enabled && content.icon != 0) {
						PackageItem item = new PackageItem();
						item.setName(appInfo.getApplicationLabel(content)
								.toString());
						item.setPackageName(content.packageName);
						item.setIcon(appInfo.getDrawable(content.packageName,
								content.icon, content));
						data.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			LogUtil.i(TAG, "install app number:" + data.size());
			return data;
		}

		@Override
		protected void onPostExecute(List<PackageItem> result) {
			LogUtil.i(TAG, "ListAppTask--->onPostExecute");
			// onPostExecute runs on the main thread, so the adapter is updated where the list view
			// can safely read it.
			if (result != null) {
				mAdapter.setData(result);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The tapped row's position indexes the adapter, and commit writes synchronously, so the
		// value is stored before finish closes the screen.
		sp.edit()
				.putString(KEY_APP_SLOT[mSlotPos],
						mAdapter.getItem(position).getPackageName()).commit();
		finish();
	}
}
