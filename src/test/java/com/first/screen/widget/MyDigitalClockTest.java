/*
 * Builds MainActivity with Robolectric and reads its clock TextView, checking that the time
 * follows the system 12/24 setting with a month/day weekday line below it, and that the clock
 * watches system settings only while the lock screen lives. Host.phoneSettings runs before each
 * build.
 */
package com.first.screen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.first.screen.Host;
import com.first.screen.activity.MainActivity;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyDigitalClockTest {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since Sunday is 1, so Sunday is index 0.
	 */
	private static final String[] WEEKDAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday" };

	@Test
	public void theClockShowsTimeDateAndWeekdayIn12AndThen24HourMode() {
		Host.phoneSettings();
		MainActivity lock = Robolectric.buildActivity(MainActivity.class).setup().get();
		Settings.System.putString(lock.getContentResolver(), Settings.System.TIME_12_24, "12");
		// One second of looper time lets the clock see the new setting and redraw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView clock = lock.findViewById(R.id.clock);
		Calendar now = Calendar.getInstance();
		// Built from the same clock as the view; MONTH is zero-based, hence the plus one, so 5
		// March on a Tuesday gives a newline then 3/5 Tuesday.
		String date = "\n" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + " "
				+ WEEKDAYS[now.get(Calendar.DAY_OF_WEEK) - 1];

		String twelve = clock.getText().toString();
		// Hour 1 to 12 with no leading zero, minutes 00 to 59, then AM or PM.
		assertTrue(twelve, twelve.matches("(1[0-2]|[1-9]):[0-5]\\d [AP]M" + date));

		Settings.System.putString(lock.getContentResolver(), Settings.System.TIME_12_24, "24");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String twentyFour = clock.getText().toString();
		// Hour 0 to 24 with no AM or PM.
		assertTrue(twentyFour, twentyFour.matches("(2[0-4]|1?\\d):[0-5]\\d" + date));
	}

	private static long clockObservers(MainActivity lock) {
		// Matches by class-name prefix, which also counts nested and anonymous classes declared
		// inside MyDigitalClock.
		return shadowOf(lock.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).stream()
				.filter(observer -> observer.getClass().getName().startsWith(MyDigitalClock.class.getName())).count();
	}

	@Test
	public void aClosedLockScreensClockStopsWatchingTheSettings() {
		Host.phoneSettings();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity lock = controller.get();
		// Exactly one, so the clock registers once, and destroying the activity must remove it.
		assertEquals(1, clockObservers(lock));

		controller.pause().stop().destroy();

		assertEquals(0, clockObservers(lock));
	}
}
