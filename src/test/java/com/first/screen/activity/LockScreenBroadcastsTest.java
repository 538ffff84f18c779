/*
 * Exercises the lock screen's response to in-process broadcasts sent through
 * LocalBroadcastManager. A close broadcast finishes MainActivity. A go-to-password broadcast
 * carries a bundle with an after-close action number and a URL, and it moves the pager to the
 * keypad on page 0. Once the stored password is typed, the action runs. Action 1 opens
 * SettingActivity. Action 2 opens the URL in the store package, else in any https viewer, else in
 * the lock's own web view on page 3.
 */
package com.first.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.first.screen.Host;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen's local broadcasts and what the keypad does after the right password. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenBroadcastsTest {

	private static final String URL = "https://example.com/app";

	private Application app;
	private MainActivity lock;

	@Before
	public void setUp() {
		Host.phoneSettings();
		app = RuntimeEnvironment.getApplication();
		// With activity checking on, starting an activity that nothing resolves fails, so the lock
		// can only open components added by install().
		shadowOf(app).checkActivities(true);
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
		// LocalBroadcastManager delivers through the main thread's handler, so the looper is idled
		// before the receivers' effects are asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks the lock screen for the keypad with this after-close action, then types the password. */
	private void unlockThenRun(int action) {
		lock = MainActivityTest.lockScreenWithPassword("2580");
		Bundle args = new Bundle();
		args.putInt("key_flag_action_after_close_screen", action);
		args.putString("key_request_web_url", URL);
		send(new Intent("com.first.screen.ACTION_GO_TO_PASSWORD_PAGE").putExtra("extra_key_arguments_for_screen_closed", args));
		assertEquals(0, ((ViewPager) lock.findViewById(R.id.viewpager)).getCurrentItem());
		// These four keys type 2580, the password set above.
		for (int key : new int[] { R.id.password_key2, R.id.password_key5, R.id.password_key8, R.id.password_key0 }) {
			lock.findViewById(key).performClick();
		}
		MainActivityTest.waitForClose();
	}

	/** Installs an activity that views https pages. */
	private void install(ComponentName activity) {
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		// CATEGORY_DEFAULT is needed because implicit startActivity calls only match activities
		// whose filter declares it.
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, view);
	}

	@Test
	public void theCloseBroadcastClosesTheLock() {
		lock = MainActivityTest.lockScreen();

		send(new Intent("com.first.screen.ACTION_CLOSE_SCREEN_LOCK"));
		MainActivityTest.waitForClose();

		assertTrue(lock.isFinishing());
	}

	@Test
	public void afterThePasswordActionOneOpensTheSettings() {
		unlockThenRun(1);

		assertTrue(lock.isFinishing());
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void actionTwoOpensTheUrlInTheStoreApp() {
		// Registering an https viewer under the store package makes it resolvable, and the
		// expected intent names that package rather than a component.
		install(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));

		unlockThenRun(2);

		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", store.getPackage());
		assertEquals(URL, store.getDataString());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void withoutTheStoreActionTwoOpensTheBrowser() {
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		install(browser);

		unlockThenRun(2);

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(browser, opened.getComponent());
		assertEquals(URL, opened.getDataString());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void withoutStoreOrBrowserTheUrlOpensInsideTheLockOnPageThree() {
		// Nothing is installed, so neither external app resolves and the lock must not finish.
		unlockThenRun(2);

		assertFalse(lock.isFinishing());
		ViewPager pager = lock.findViewById(R.id.viewpager);
		// The adapter grows to four pages so the web view has a page of its own at index 3.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		WebView web = lock.findViewById(R.id.webview);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
	}
}
