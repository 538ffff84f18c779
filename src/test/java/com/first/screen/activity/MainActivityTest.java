/*
 * Tests the lock screen MainActivity and the StartActivity button that opens it, and supplies the
 * static helpers the other lock-screen tests reuse. Before each test, Host.phoneSettings()
 * prepares the environment. lockScreenWithPassword commits the password preferences before the
 * activity is built, so the lock sees them when it is set up. The lock opens on pager page 1. Page
 * 0 either closes the lock, when no password is set, or holds the keypad, whose correct entry
 * closes it. Closing is delayed, so waitForClose advances the main looper's clock.
 */
package com.first.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.first.screen.Host;
import com.first.screen.adapter.MainPagerAdapter;
import com.first.screen.application.MyApplication;
import com.first.screen.fragment.MainFrameFragment;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Host.phoneSettings();
	}

	static MainActivity lockScreen() {
		// setup() runs create, start and resume, so the pager and its pages exist when this
		// returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static MainActivity lockScreenWithPassword(String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("key_password_enable", true).putString("key_password_input", password).commit();
		return lockScreen();
	}

	static void waitForClose() {
		// Runs every main-looper task due in the next 300 ms of the paused clock, which the tests
		// rely on to cover the lock's delayed close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static void type(MainActivity lock, int... keys) {
		for (int key : keys) {
			lock.findViewById(key).performClick();
		}
	}

	@Test
	public void lockButtonTurnsTheLockOnAndOpensTheLockScreenOnPageOne() {
		// The lock flag starts off and is persisted before StartActivity is built, so the click
		// must be what turns it on.
		StorageUtil.putDB("key_lockscreen_enable", false);
		StorageUtil.saveDB();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		start.findViewById(R.id.btn_screen_lock).performClick();

		assertTrue(StorageUtil.getDB("key_lockscreen_enable", false));
		assertTrue(start.isFinishing());
		Intent opened = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		MainActivity lock = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
		assertEquals(1, ((ViewPager) lock.findViewById(R.id.viewpager)).getCurrentItem());
		// The wallpaper switcher must already show an image.
		ImageView wall = (ImageView) ((ImageSwitcher) lock.findViewById(R.id.wall)).getCurrentView();
		assertNotNull(wall.getDrawable());
	}

	@Test
	public void lockButtonWithTheLockOnLeavesItOnAndAsksForNoReceiver() {
		StorageUtil.putDB("key_lockscreen_enable", true);
		StorageUtil.saveDB();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// StartActivity asks for ScreenService when it starts, so those requests are cleared and
		// only what the click starts remains.
		shadowOf(start.getApplication()).clearStartedServices();

		start.findViewById(R.id.btn_screen_lock).performClick();

		assertTrue(StorageUtil.getDB("key_lockscreen_enable", false));
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		Intent service = shadowOf(start.getApplication()).getNextStartedService();
		// Passes if the click started no service, or one for another action, as long as it is not
		// the screen-receiver registration.
		assertTrue(service == null || !ScreenService.ACTION_REGISTER_SCREEN_RECEIVER.equals(service.getAction()));
	}

	@Test
	public void withoutPasswordSwipingToPageZeroClosesTheLock() {
		MainActivity lock = lockScreen();

		((ViewPager) lock.findViewById(R.id.viewpager)).setCurrentItem(0, true);
		waitForClose();

		assertTrue(lock.isFinishing());
	}

	@Test
	public void keypadAppendsDigitsDeleteClearsAndTheStoredPasswordCloses() {
		MainActivity lock = lockScreenWithPassword("1234");
		((ViewPager) lock.findViewById(R.id.viewpager)).setCurrentItem(0, true);
		waitForClose();
		// With a password set, page 0 is the keypad, so reaching it must not close the lock.
		assertFalse(lock.isFinishing());
		TextView shown = lock.findViewById(R.id.password_input_show);

		type(lock, R.id.password_key7, R.id.password_key0);
		assertEquals("70", shown.getText().toString());
		lock.findViewById(R.id.layout_delete).performClick();
		// Delete empties the whole entry: "70" becomes "", not "7".
		assertEquals("", shown.getText().toString());

		type(lock, R.id.password_key1, R.id.password_key2, R.id.password_key3, R.id.password_key4);
		waitForClose();
		assertTrue(lock.isFinishing());
	}

	@Test
	public void aWrongPasswordLeavesTheLockShut() {
		MainActivity lock = lockScreenWithPassword("1234");
		((ViewPager) lock.findViewById(R.id.viewpager)).setCurrentItem(0, false);

		// The digits 4321 plus an extra 1 do not match 1234, so nothing closes.
		type(lock, R.id.password_key4, R.id.password_key3, R.id.password_key2, R.id.password_key1, R.id.password_key1);
		waitForClose();

		assertFalse(lock.isFinishing());
	}

	@Test
	public void theMaskDarkensWithTheSwipeTowardTheKeypad() {
		MainActivity lock = lockScreenWithPassword("1234");
		ViewPager pager = lock.findViewById(R.id.viewpager);
		ImageView mask = lock.findViewById(R.id.mask);

		pager.beginFakeDrag();
		pager.fakeDragBy(pager.getWidth() / 2);
		// The mask's alpha follows the drag: half a page width gives 75 and the full width gives
		// 150, so it rises in proportion up to 150.
		assertEquals(75, ((ColorDrawable) mask.getBackground()).getAlpha());
		pager.fakeDragBy(pager.getWidth() / 2);
		assertEquals(150, ((ColorDrawable) mask.getBackground()).getAlpha());
		pager.endFakeDrag();
	}

	@Test
	public void aPhoneStateChangeClosesTheLock() {
		MainActivity lock = lockScreen();

		lock.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// This is a global broadcast rather than a local one, and it is delivered once the main
		// looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(lock.isFinishing());
	}

	@Test
	public void turningThePasswordOnLaterPutsTheKeypadOnPageZero() {
		MainActivity lock = lockScreen();
		ViewPager pager = lock.findViewById(R.id.viewpager);
		// Without a password, no keypad view exists yet.
		assertNull(lock.findViewById(R.id.password_input_show));

		((MainPagerAdapter) pager.getAdapter()).showPasswordInputPage(true);
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(lock.findViewById(R.id.password_input_show));
	}

	@Test
	public void progressMessagesShowTheBarUntilDone() {
		MainActivity lock = lockScreen();
		// The frame fragment's handler is looked up in the application's registry under the
		// fragment's class name.
		Handler frame = MyApplication.mHandlers.get(MainFrameFragment.class.getName()).get();
		ProgressBar bar = lock.findViewById(R.id.download_progress);

		// arg1 = 30 of arg2 = 120 shows on the bar as 30 × 100 / 120 = 25.
		frame.sendMessage(frame.obtainMessage(8, 30, 120));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());

		// arg1 equal to arg2 marks the download as done and hides the bar.
		frame.sendMessage(frame.obtainMessage(8, 120, 120));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}
}
