/*
 * Searches the installed packages off the main thread for the first system app whose package name
 * contains "calculator". Back on the main thread, it stores that name under
 * PREF_KEY_SYSTEM_CACULATOR, or null when nothing matches.
 */
package com.first.screen.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.first.screen.util.Constant;
import com.first.screen.util.LogUtil;

import java.util.List;
import java.util.Locale;

public class SystemCaculatorRetrieveAsyncTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = SystemCaculatorRetrieveAsyncTask.class
			.getSimpleName();

	private Context mContext = null;

	public SystemCaculatorRetrieveAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		// 获取系统安装应用列表
		List<ApplicationInfo> listInfo = mContext.getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		String systemPackageName = null;

		for (ApplicationInfo appInfo : listInfo) {
			// 寻找系统安装的Caculator
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1
					&& appInfo.packageName.toString().toLowerCase(Locale.getDefault()).contains("calculator")) {
				systemPackageName = appInfo.packageName;
				// The first match in the package manager's returned order wins, and any later
				// calculator is ignored.
				break;
			}
		}
		return systemPackageName;
	}

	// 保存系统计算器的包名至Preference
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext.getApplicationContext());
		// commit() writes synchronously on the main thread. A null result is passed to putString,
		// which SharedPreferences treats as removing the key.
		sp.edit().putString(Constant.PREF_KEY_SYSTEM_CACULATOR, result).commit();
		LogUtil.i(TAG, "System Caculator package name:" + result);
	}

}
