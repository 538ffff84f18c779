/*
 * Drives the lock screen with Robolectric to check two gestures. A downward swipe from far enough
 * below the top advances the stored wallpaper index, shows that colour and vibrates. An upward
 * swipe opens the sliding drawer, and a later downward swipe closes it instead. setUp creates a
 * ScreenService and a MainActivity; swipe sends a down/up pair to the clock's parent, runs the
 * main looper for a second, then hands the service starts the activity queued to the live service
 * through Host. wallpaperShown reads one pixel of the shown bitmap, so tests compare colours, and
 * the saved index carries over to each newly built activity.
 */
package com.first.screen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.first.screen.Host;
import com.first.screen.activity.MainActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.WallPaperHelper;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The swipes on the lock screen: wallpapers and the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFragmentTest {

	/** The solid colours of assets/wallpaper, in order. */
	private static final int[] WALLPAPERS = { Color.rgb(0x1A, 0x23, 0x7E), Color.rgb(0x1B, 0x5E, 0x20),
			Color.rgb(0x4A, 0x14, 0x8C) };

	/**
	 * Created only; the starts that the lock screen asks for reach it by hand through
	 * Host.deliverServiceStarts.
	 */
	private ServiceController<ScreenService> service;
	private MainActivity lock;

	@Before
	public void setUp() {
		Host.phoneSettings();
		service = Robolectric.buildService(ScreenService.class).create();
		// setup() runs create, start and resume, so every view the tests look up already exists.
		lock = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clears the starts queued while the activity came up, so the no-start check later sees
		// only what the swipes queued.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	@After
	public void tearDown() {
		// Destroyed after each test so the next setUp works with a fresh service.
		service.destroy();
	}

	private void swipe(float fromY, float toY) {
		// The gesture goes to the clock's parent, so the tests rely on the clock sitting directly
		// inside the view that handles swipes.
		View root = (View) lock.findViewById(R.id.clock).getParent();
		// Both events share x=100 and the up comes 100 ms after the down; for example, swipe(150,
		// 300) is a 150 px downward move starting 150 px from the top.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, toY, 0));
		// Advances the paused main looper by one second so work posted after the gesture finishes
		// before any assert.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Without this the service starts the gesture queued would never reach the created
		// service.
		Host.deliverServiceStarts(service.get());
	}

	/**
	 * The wallpaper set last. Robolectric's ViewAnimator shadow counts the displayed child on its
	 * own, so the real switcher puts every new image into the same child, its next view.
	 */
	private static int wallpaperShown(MainActivity activity) {
		// The next view, per the note above, rather than the current one.
		ImageView wall = (ImageView) ((ImageSwitcher) activity.findViewById(R.id.wall)).getNextView();
		// Pixel (5,5) lies inside each solid-colour wallpaper, so its colour tells which one is
		// shown; the cast assumes the view holds a BitmapDrawable.
		return ((BitmapDrawable) wall.getDrawable()).getBitmap().getPixel(5, 5);
	}

	private static long vibrated() {
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Duration in milliseconds of the last vibration the shadow recorded; 0 means none
		// happened in this test.
		return shadowOf(vibrator).getMilliseconds();
	}

	@Test
	public void swipeDownShowsTheNextWallpaperVibratesAndTheNextStartShowsIt() {
		int before = wallpaperShown(lock);

		swipe(150, 300);

		// With the default of -1 the WALLPAPERS lookup throws, so a swipe that saved nothing fails
		// the test.
		int index = StorageUtil.getDB("DEFAULT_WALLPAPER_IDX", -1);
		assertEquals(WALLPAPERS[index], wallpaperShown(lock));
		// Also catches a saved index that points at the colour already on screen.
		assertNotEquals(before, wallpaperShown(lock));
		assertEquals(50, vibrated());
		// A freshly built activity must start from the saved index, not from the first wallpaper.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(WALLPAPERS[index], wallpaperShown(next));
	}

	@Test
	public void afterARestartNextCountsFromTheSavedWallpaper() {
		// Resets WallPaperHelper's static idx to 0 while the stored index is 1; the tap must go
		// from 1 to 2, so the stored value wins over the static one.
		ReflectionHelpers.setStaticField(WallPaperHelper.class, "idx", 0);
		StorageUtil.putDB("DEFAULT_WALLPAPER_IDX", 1);
		StorageUtil.saveDB();
		lock = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The slide-down icon's click takes the next-wallpaper path without any touch events.
		lock.findViewById(R.id.slide_down_view).performClick();
		Host.deliverServiceStarts(service.get());

		assertEquals(2, StorageUtil.getDB("DEFAULT_WALLPAPER_IDX", -1));
		assertEquals(WALLPAPERS[2], wallpaperShown(lock));
	}

	@Test
	public void tapsOnTheSlideDownIconWalkTheWallpapersAndWrapRound() {
		int[] shown = new int[4];
		// Four taps over three wallpapers wrap round: starting from index s they show s+1, s+2, s
		// and s+1 (mod 3), so the fourth matches the first; with s=0 that is 1, 2, 0, 1.
		for (int i = 0; i < shown.length; i++) {
			lock.findViewById(R.id.slide_down_view).performClick();
			Host.deliverServiceStarts(service.get());
			shown[i] = wallpaperShown(lock);
		}
		assertNotEquals(shown[0], shown[1]);
		assertNotEquals(shown[1], shown[2]);
		assertNotEquals(shown[0], shown[2]);
		assertEquals(shown[0], shown[3]);
	}

	@Test
	public void swipesTooShortOrFromTheTopOrWithVibrateOffDoNotVibrateOrChangeAnything() {
		int before = wallpaperShown(lock);

		// Starts at y=50, too near the top, so it is ignored although it moves 250 px.
		swipe(50, 300);
		// Starts at 150 but moves only 100 px, too short to count.
		swipe(150, 250);
		// setUp cleared earlier starts, so null here means neither swipe queued one.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(before, wallpaperShown(lock));
		assertEquals(0, vibrated());

		// commit writes synchronously, so the activity built next sees vibration feedback turned
		// off.
		PreferenceManager.getDefaultSharedPreferences(lock).edit().putBoolean("key_vibrate_feedback", false).commit();
		lock = Robolectric.buildActivity(MainActivity.class).setup().get();
		swipe(150, 300);
		// The wallpaper still changes; only the vibration is gone.
		assertNotEquals(before, wallpaperShown(lock));
		assertEquals(0, vibrated());
	}

	@Test
	public void swipeUpOpensTheDrawerAndSwipeDownClosesItWithoutChangingTheWallpaper() {
		SlidingDrawer drawer = lock.findViewById(R.id.slidingdrawer);
		int before = wallpaperShown(lock);

		// Moving up 200 px from y=400 opens the drawer.
		swipe(400, 200);
		assertTrue(drawer.isOpened());
		// While the drawer is open, the downward swipe that would change the wallpaper closes the
		// drawer and leaves the colour as it was.
		swipe(150, 300);
		assertFalse(drawer.isOpened());
		assertEquals(before, wallpaperShown(lock));
	}

	@Test
	public void aCallWithTheDrawerOpenLeavesTheNextLockScreensDrawerWorking() {
		swipe(400, 200);
		// A phone-state broadcast while the drawer is open must make the lock screen finish.
		lock.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lock.isFinishing());

		// The open drawer left by the finished activity must not stop the new activity's drawer
		// from opening.
		lock = Robolectric.buildActivity(MainActivity.class).setup().get();
		swipe(400, 200);
		assertTrue(((SlidingDrawer) lock.findViewById(R.id.slidingdrawer)).isOpened());
	}
}
