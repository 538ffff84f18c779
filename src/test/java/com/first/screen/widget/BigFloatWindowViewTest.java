/*
 * Drives the big floating window through a real ScreenService started with the ball on: each test
 * taps the ball open, clicks its buttons, and checks which activity or service intent is fired and
 * whether the window slides out. setUp and tearDown reuse SmallFloatWindowViewTest's static
 * helpers, so the service and both windows are made and removed around every test. The main looper
 * is idled or advanced after clicks so posted work runs before asserting. State is shared through
 * the application, whose shadow queues started intents, and the default preferences, which hold
 * the app slots.
 */
package com.first.screen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.first.screen.Host;
import com.first.screen.activity.LockActivity;
import com.first.screen.activity.PreferedAppShortcutChooseActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.util.FlashLight;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The big floating window the ball opens, with its favourite settings and apps panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigFloatWindowViewTest {

	/**
	 * Its shadow queues every started activity and service intent in call order, and the tests pop
	 * them one by one.
	 */
	private Application app;
	private ServiceController<ScreenService> service;
	/**
	 * Set only by open(), so it is null before the first open and still points at the removed view
	 * after a slide-out; open() must run again to get the new window.
	 */
	private BigFloatWindowView big;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// startWithBall returns only once the ball window exists, so open() can find it at once.
		service = SmallFloatWindowViewTest.startWithBall();
	}

	@After
	public void tearDown() {
		// Destroys the service and removes both windows so nothing carries into the next test.
		SmallFloatWindowViewTest.stop(service);
	}

	/** Taps the ball, as a person opens the big window. */
	private void open() {
		SmallFloatWindowView ball = Host.window(SmallFloatWindowView.class);
		// A down and up at the same point with no move is a tap, which opens the big window; the
		// idle lets it be added before the lookup.
		SmallFloatWindowViewTest.touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		SmallFloatWindowViewTest.touch(ball, MotionEvent.ACTION_UP, 10, 10);
		shadowOf(Looper.getMainLooper()).idle();
		big = Host.window(BigFloatWindowView.class);
	}

	private static boolean slidOutAndRemoved() {
		// Advances the clock one second so the slide-out can run to its end; a null lookup
		// afterwards means the window was removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Host.window(BigFloatWindowView.class) == null;
	}

	private Intent nextActivity() {
		// Returns and drops the oldest unread started activity, so each call gives the next one,
		// or null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void theLockButtonLocksAndHomeGoesHomeAndClosesTheWindow() {
		open();
		big.findViewById(R.id.float_main_lock_screen).performClick();
		// The window is not checked after Lock, and Home is clicked on the same window; only
		// Home's click is followed by the slide-out check.
		assertEquals(LockActivity.class.getName(), nextActivity().getComponent().getClassName());

		big.findViewById(R.id.float_main_home).performClick();
		assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(slidOutAndRemoved());
	}

	@Test
	public void aTapOutsideOrTheBackKeySlidesTheWindowOut() throws Exception {
		open();
		// A click on the outer container counts as a tap outside the panels.
		big.findViewById(R.id.big_window_main_container).performClick();
		assertTrue(slidOutAndRemoved());

		// The ball returns only some time after the big window goes, so the test waits for it and
		// idles before opening again.
		Host.runUntil(() -> Host.window(SmallFloatWindowView.class) != null);
		shadowOf(Looper.getMainLooper()).idle();
		open();
		// Only a key down is sent, so the window must act on the back key at key down.
		big.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(slidOutAndRemoved());
	}

	@Test
	public void theSettingsPanelSendsItsTogglesFollowsTheStateAndOpensSystemSettings() {
		open();
		big.findViewById(R.id.float_main_favorite_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The main content is hidden while the settings panel is up.
		assertEquals(View.GONE, big.findViewById(R.id.big_window_main_content).getVisibility());
		// actions[i] is the action that slots[i] must send, for example slot6 sends the flashlight
		// toggle; the two arrays must keep the same length and order.
		String[] actions = { ScreenService.ACTION_WIFI_TOGGLE, ScreenService.ACTION_BLUETOOTH_TOGGLE,
				ScreenService.ACTION_ROTATION_TOGGLE, ScreenService.ACTION_NODISTURB_TOGGLE,
				ScreenService.ACTION_AIRPLANE_MODE_TOGGLE, ScreenService.ACTION_FLASHLIGHT_TOGGLE,
				ScreenService.ACTION_GPS_TOGGLE, ScreenService.ACTION_NETWORK_TOGGLE };
		int[] slots = { R.id.shortcut_setting_slot1, R.id.shortcut_setting_slot2, R.id.shortcut_setting_slot3,
				R.id.shortcut_setting_slot4, R.id.shortcut_setting_slot5, R.id.shortcut_setting_slot6,
				R.id.shortcut_setting_slot7, R.id.shortcut_setting_slot8 };
		// Drops the service starts left from set-up so each getNextStartedService returns the one
		// the click just sent.
		shadowOf(app).clearStartedServices();
		for (int i = 0; i < slots.length; i++) {
			big.findViewById(slots[i]).performClick();
			Intent asked = shadowOf(app).getNextStartedService();
			assertEquals(ScreenService.class.getName(), asked.getComponent().getClassName());
			assertEquals(actions[i], asked.getAction());
		}

		// These broadcasts must redraw slot1 as wifi connecting and slot6 as flashlight on,
		// showing the panel follows state changes while it is open.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_ENABLING));
		app.sendBroadcast(new Intent(FlashLight.ACTION_FLASHLIHGT_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.shortcut_wifi_connecting_nocircle, imageOf(R.id.shortcut_setting_slot1));
		assertEquals(R.drawable.shortcut_flashlight_on_nocircle, imageOf(R.id.shortcut_setting_slot6));

		// A long press reports itself handled and opens the matching system settings screen.
		assertTrue(big.findViewById(R.id.shortcut_setting_slot1).performLongClick());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());

		big.findViewById(R.id.shortcut_setting_back).performClick();
		// Back removes the panel's views, so slot1 is no longer found, and shows the main content
		// again.
		assertNull(big.findViewById(R.id.shortcut_setting_slot1));
		assertEquals(View.VISIBLE, big.findViewById(R.id.big_window_main_content).getVisibility());
	}

	private int imageOf(int id) {
		// Compares icons by the resource id the drawable was made from, not by pixels.
		return shadowOf(((ImageView) big.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theAppsPanelLaunchesAFilledSlotClearsItOnALongPressAndFillsAnEmptyOne() {
		// Two installed apps are put in slots 0 and 1 under the chooser activity's keys; commit
		// finishes the write before the window reads it.
		ComponentName main = Host.installApp("com.some.app", "Some App", 0, true, 0);
		Host.installApp("com.marble.maps", "Marble Maps", 0, true, 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString(PreferedAppShortcutChooseActivity.KEY_APP_SLOT[0], "com.some.app")
				.putString(PreferedAppShortcutChooseActivity.KEY_APP_SLOT[1], "com.marble.maps").commit();
		open();

		big.findViewById(R.id.float_main_favorite_app).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View back = big.findViewById(R.id.shortcut_app_back);
		// Back must keep at least its minimum height beside a long app title.
		assertTrue("a long name squeezes Back", back.getHeight() >= back.getMinimumHeight());
		assertEquals("Some App", ((TextView) big.findViewById(R.id.shortcut_app_slot1_title)).getText().toString());
		big.findViewById(R.id.shortcut_app_slot1).performClick();
		assertEquals(main, nextActivity().getComponent());

		// A long press on a filled slot removes its key and blanks its title.
		assertTrue(big.findViewById(R.id.shortcut_app_slot1).performLongClick());
		assertNull(prefs.getString(PreferedAppShortcutChooseActivity.KEY_APP_SLOT[0], null));
		assertEquals("", ((TextView) big.findViewById(R.id.shortcut_app_slot1_title)).getText().toString());

		big.findViewById(R.id.shortcut_app_back).performClick();
		assertEquals(View.VISIBLE, big.findViewById(R.id.big_window_main_content).getVisibility());
		big.findViewById(R.id.float_main_favorite_app).performClick();
		// slot3 is empty, so its click opens the chooser with zero-based slot_position 2 and then
		// slides the window out.
		big.findViewById(R.id.shortcut_app_slot3).performClick();
		Intent chooser = nextActivity();
		assertEquals(PreferedAppShortcutChooseActivity.class.getName(), chooser.getComponent().getClassName());
		assertEquals(2, chooser.getIntExtra("slot_position", -1));
		assertTrue(slidOutAndRemoved());
	}
}
