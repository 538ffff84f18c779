/*
 * Checks when ScreenService's periodic refresh shows the floating ball. It shows only with the
 * float window preference on and not while MainActivity is on top; with desktop-only also on, it
 * shows only while the home activity is on top. setUp registers LAUNCHER as a home activity and
 * puts SOME_APP on top through Host; the tests then change the top activity or the preferences and
 * poll with ballShown. The task runs on a real-time half-second schedule, so ballShown sleeps real
 * time and idles the main looper until the ball reaches the expected state.
 */
package com.first.screen.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.first.screen.Host;
import com.first.screen.activity.MainActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.util.FloatWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** When ScreenService's refresh task shows the floating ball. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTimerTaskTest {

	/**
	 * An ordinary app, neither the desktop nor the lock screen.
	 */
	private static final ComponentName SOME_APP = new ComponentName("com.some.app", "com.some.app.Main");
	/**
	 * Becomes the home activity in setUp.
	 */
	private static final ComponentName LAUNCHER = new ComponentName("com.some.launcher", "com.some.launcher.Home");

	private Application app;
	private SharedPreferences prefs;
	private ServiceController<ScreenService> service;

	@Before
	public void setUp() {
		Host.phoneSettings();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(LAUNCHER);
		// ACTION_MAIN with the HOME and DEFAULT categories is how a home activity resolves, so
		// LAUNCHER counts as the desktop.
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(LAUNCHER, home);
		Host.topActivity(SOME_APP);
	}

	@After
	public void tearDown() {
		// Destroys the service first so its refresh task stops before the windows are removed.
		service.destroy();
		// FloatWindowManager is used statically, so windows left here would still count as showing
		// in the next test.
		FloatWindowManager.removeSmallWindow(app);
		FloatWindowManager.removeBigWindow(app);
	}

	private void start() {
		service = Robolectric.buildService(ScreenService.class).create();
	}

	/** Lets the refresh task, which runs every half second, bring the ball to this state. */
	private static boolean ballShown(boolean expected) throws InterruptedException {
		// Up to 30 tries of 100 ms, about three seconds or six task runs, stopping early once the
		// state matches; it returns the real state, so the caller's assert fails if it never
		// changed.
		for (int i = 0; i < 30 && FloatWindowManager.isWindowShowing() != expected; i++) {
			TimeUnit.MILLISECONDS.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return FloatWindowManager.isWindowShowing();
	}

	@Test
	public void theBallShowsEverywhereButOverTheLockScreenAndGoesWhenTurnedOff() throws Exception {
		start();
		// The ball stays hidden while the preference is off.
		assertFalse(ballShown(false));

		prefs.edit().putBoolean("key_float_window_enable", true).commit();
		assertTrue(ballShown(true));
		// With the lock screen on top the ball goes even though the preference is on.
		Host.topActivity(new ComponentName(app, MainActivity.class));
		assertFalse(ballShown(false));
		Host.topActivity(SOME_APP);
		assertTrue(ballShown(true));
		prefs.edit().putBoolean("key_float_window_enable", false).commit();
		assertFalse(ballShown(false));
	}

	@Test
	public void onlyOnTheDesktopTheBallShowsOverTheHomeScreenAlone() throws Exception {
		// Both preferences are set before start, so the first task run already applies them.
		prefs.edit().putBoolean("key_float_window_enable", true).putBoolean("key_only_show_on_desktop", true).commit();
		start();
		// SOME_APP on top is not the desktop.
		assertFalse(ballShown(false));

		Host.topActivity(LAUNCHER);
		assertTrue(ballShown(true));
		Host.topActivity(SOME_APP);
		assertFalse(ballShown(false));
	}

	@Test
	public void anEmptyTaskListIsNeitherTheDesktopNorTheLockScreenAndTheTaskRunsOn() throws Exception {
		prefs.edit().putBoolean("key_float_window_enable", true).putBoolean("key_only_show_on_desktop", true).commit();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty task list gives the refresh no top activity to check.
		shadowOf(am).setTasks(Collections.emptyList());
		start();
		// Waits past one run (600 ms > 500 ms) so the task meets the empty list; the later switch
		// to LAUNCHER shows it kept running.
		TimeUnit.MILLISECONDS.sleep(600);
		assertFalse(ballShown(false));
		Host.topActivity(LAUNCHER);
		assertTrue(ballShown(true));

		prefs.edit().putBoolean("key_only_show_on_desktop", false).commit();
		// Set empty again because Host.topActivity replaced the list.
		shadowOf(am).setTasks(Collections.emptyList());
		TimeUnit.MILLISECONDS.sleep(600);
		// With desktop-only off, an empty list is not the lock screen either, so the ball stays.
		assertTrue(ballShown(true));
		Host.topActivity(new ComponentName(app, MainActivity.class));
		assertFalse(ballShown(false));
	}
}
