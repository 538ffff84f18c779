/*
 * Stand-in for the ad SDK's entry point (not rebuilt here): it hands ads on to AdController,
 * shows no banner, and serves the app's own assets, opens URLs and frees memory for real.
 */
package com.risesdk.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.landavo.ads.AdController;
import com.risesdk.interfaces.IAdHandler;

import java.io.IOException;
import java.io.InputStream;

public class RiseSdk {

	private static final RiseSdk INSTANCE = new RiseSdk();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static Context sContext = null;

	public static RiseSdk Instance() {
		return INSTANCE;
	}

	public static void load(Context context) {
		sContext = context.getApplicationContext();
		AdController.getInstance().init(context);
	}

	public static void post(Runnable runnable) {
		HANDLER.post(runnable);
	}

	public void onCreate(Activity activity) {
	}

	public void onResume(Activity activity) {
		AdController.getInstance().onResume(activity);
	}

	public void onPause() {
		AdController.getInstance().onPause();
	}

	public void showAd(String placement) {
		AdController.getInstance().showPlacement(null, placement);
	}

	/** No banner network here: nothing is shown. */
	public void showBanner(String tag, String position, IAdHandler handler) {
	}

	public void closeBanner() {
	}

	public void gotoUrl(String url) {
		sContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Kills the background processes of every other app. */
	public void boost() {
		ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			for (String pkg : process.pkgList) {
				if (!pkg.equals(sContext.getPackageName())) {
					am.killBackgroundProcesses(pkg);
				}
			}
		}
	}

	public String[] getAssetsList(Context context, String folder) {
		try {
			return context.getAssets().list(folder);
		} catch (IOException e) {
			return new String[0];
		}
	}

	public InputStream getAssets(Context context, String path) {
		try {
			return context.getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}
}
