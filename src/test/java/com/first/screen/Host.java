package com.first.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.first.screen.service.ScreenService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The part of the Android host that Robolectric leaves to the test: the settings every phone has,
 * handing started services their intents, and waiting for the app's worker threads.
 */
public final class Host {

	private Host() {
	}

	public static void phoneSettings() {
		Application app = RuntimeEnvironment.getApplication();
		// Reading these without a default throws SettingNotFoundException when they are missing,
		// as they are in an empty Robolectric store.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/** Puts this activity on top of the device's one running task. */
	public static void topActivity(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Replaces every task with this one, so it is the only running task reported.
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Installs an app with a launcher activity, packageName + ".Main", and returns that activity. */
	public static ComponentName installApp(String packageName, String label, int flags, boolean enabled, int icon) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		info.applicationInfo.enabled = enabled;
		info.applicationInfo.icon = icon;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// Both the activity and its MAIN/LAUNCHER filter are needed for launcher queries to list
		// the app.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		return main;
	}

	/** The window of this type that the app has added, or null. */
	public static <T extends View> T window(Class<T> type) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (type.isInstance(view)) {
				return type.cast(view);
			}
		}
		return null;
	}

	/** Hands every start the app asked of ScreenService to the running one, as Android does. */
	public static void deliverServiceStarts(ScreenService service) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Starts of other services are taken off the queue and dropped.
			if (ScreenService.class.getName().equals(intent.getComponent().getClassName())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
		// Then runs what those starts posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper's due tasks one at a time until the condition holds, waiting for work a
	 * worker thread posts. Unlike idle(), this does not run animation frames ahead of the clock.
	 */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Gives up after 500 rounds, at most about five seconds of sleeping, even if the condition
		// is still false, so callers check it again.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			if (looper.isIdle()) {
				// An idle looper means the work is still on another thread; sleeping lets it post.
				TimeUnit.MILLISECONDS.sleep(10);
			} else {
				// One task at a time, so the condition is checked between tasks.
				looper.runOneTask();
			}
		}
	}
}
