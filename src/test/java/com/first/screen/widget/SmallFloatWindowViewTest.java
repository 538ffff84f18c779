/*
 * Starts ScreenService with the floating-ball preference on and another app's activity on top,
 * then drives the ball with synthetic touches and checks its window layout params, the big window,
 * the vibrator and the foreground notification. The static helpers startWithBall, stop and touch
 * are reused by BigFloatWindowViewTest. After each release the main looper is advanced so the snap
 * can finish before x and y are read.
 */
package com.first.screen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.first.screen.Host;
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

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The floating ball: drag, snap to an edge, tap, and long press into the notification. */
@RunWith(RobolectricTestRunner.class)
public class SmallFloatWindowViewTest {

	private Application app;
	private ServiceController<ScreenService> service;
	private SmallFloatWindowView ball;

	/** Starts ScreenService with the ball turned on, over another app, and waits for the ball. */
	static ServiceController<ScreenService> startWithBall() throws InterruptedException {
		Host.phoneSettings();
		// The ball is tested over another app, so an outside activity is put on top before the
		// service starts.
		Host.topActivity(new ComponentName("com.some.app", "com.some.app.Main"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("key_float_window_enable", true).commit();
		// Only onCreate is run; the ball window appears later, so runUntil waits for it.
		ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create();
		Host.runUntil(() -> Host.window(SmallFloatWindowView.class) != null);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	static void stop(ServiceController<ScreenService> service) {
		service.destroy();
		// Removes both windows after the service ends so none are left for the next test.
		FloatWindowManager.removeSmallWindow(RuntimeEnvironment.getApplication());
		FloatWindowManager.removeBigWindow(RuntimeEnvironment.getApplication());
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// obtain gives the event the same x and y for its position and its raw screen position.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = startWithBall();
		ball = Host.window(SmallFloatWindowView.class);
	}

	@After
	public void tearDown() {
		stop(service);
	}

	private WindowManager.LayoutParams params() {
		// The ball's screen position lives in its window layout params x and y.
		return (WindowManager.LayoutParams) ball.getLayoutParams();
	}

	/** Drags the ball, pressed at (10, 10) within it, to this screen point and lets go. */
	private void dragTo(float x, float y) {
		// Pressing at (10, 10) inside the ball puts the window's corner 10 pixels up and left of
		// the release point.
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball, MotionEvent.ACTION_MOVE, x, y);
		touch(ball, MotionEvent.ACTION_UP, x, y);
		// 300 ms of looper time lets the snap finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void draggingMovesTheWindowAndTheReleaseSnapsItToTheNearestEdge() {
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball, MotionEvent.ACTION_MOVE, 100, 300);
		// Screen x 100 less the 10-pixel grab offset puts the window at 90.
		assertEquals(90, params().x);
		int y = params().y;
		// Moving 10 pixels right moves x by 10 and keeps y, so the window follows the finger.
		touch(ball, MotionEvent.ACTION_MOVE, 110, 300);
		assertEquals(100, params().x);
		assertEquals(y, params().y);

		touch(ball, MotionEvent.ACTION_UP, 110, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Released near the left edge, x snaps to -10 while y stays.
		assertEquals(-10, params().x);
		assertEquals(y, params().y);
	}

	@Test
	public void theReleaseSnapsToWhicheverEdgeOfItsQuarterIsNearest() {
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;

		// For a 320-pixel width, a release at 300 puts the window at 290, which snaps right to
		// 310, width minus 10.
		dragTo(width - 20, 200);
		assertEquals(width - 10, params().x);
		// (120, 60) lies nearer the top than the left, so y snaps to -10.
		dragTo(120, 60);
		assertEquals(-10, params().y);
		// Near the bottom, y snaps to height minus 10 and x stays at width minus 60 less the grab
		// offset, width minus 70.
		dragTo(width - 60, height - 20);
		assertEquals(height - 10, params().y);
		assertEquals(width - 70, params().x);
	}

	@Test
	public void withSnappingOffTheBallStaysWhereItIsLet() {
		// With key_attach_to_edge off, the release position is kept: 100 less the grab offset
		// gives 90.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_attach_to_edge", false).commit();

		dragTo(100, 200);

		assertEquals(90, params().x);
	}

	@Test
	public void aTapOpensTheBigWindowAndRemovesTheBall() {
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball, MotionEvent.ACTION_UP, 10, 10);

		// Checked with no looper idle, so the swap happens during the up event itself.
		assertNotNull(Host.window(BigFloatWindowView.class));
		assertNull(Host.window(SmallFloatWindowView.class));
	}

	@Test
	public void aLongPressHidesTheBallIntoANotificationWhoseTapShowsItAgain() throws Exception {
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		// Holds for 700 ms of looper time, then a move at the same point; this sequence must count
		// as a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		touch(ball, MotionEvent.ACTION_MOVE, 10, 10);
		// Service starts asked for by the ball must reach the service before the notification is
		// checked.
		Host.deliverServiceStarts(service.get());

		assertNull(Host.window(SmallFloatWindowView.class));
		// The long press vibrates for 60 ms.
		assertEquals(60, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("The floating ball is here", shadowOf(notification).getContentTitle().toString());
		// A real 600 ms sleep then an idle check that the hidden ball does not come back by
		// itself.
		TimeUnit.MILLISECONDS.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Host.window(SmallFloatWindowView.class));

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ScreenService.ACTION_SHOW_DRAGBALL, tap.getAction());
		// Feeds the notification's tap intent straight to onStartCommand with start id 2; the
		// service leaves the foreground and the ball returns later.
		service.get().onStartCommand(tap, 0, 2);
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		Host.runUntil(() -> Host.window(SmallFloatWindowView.class) != null);
		assertNotNull(Host.window(SmallFloatWindowView.class));
	}
}
