/*
 * Checks through Robolectric's toast shadow that ToastUtil's long, short and explicit-duration
 * calls, made back to back, each leave the latest toast with the duration asked for and the newest
 * text.
 */
package com.first.screen.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

	/**
	 * Idles the main looper first so a toast posted there is shown before the latest one is read.
	 */
	private static Toast shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getLatestToast();
	}

	@Test
	public void eachToastShowsForTheDurationAskedEvenWhenTheSharedToastIsReused() {
		ToastUtil.showToastForLongDuration("long");
		assertEquals(Toast.LENGTH_LONG, shown().getDuration());
		ToastUtil.showToastForShortDuration("short");
		assertEquals(Toast.LENGTH_SHORT, shown().getDuration());

		ToastUtil.showToast("asked long", Toast.LENGTH_LONG);
		assertEquals(Toast.LENGTH_LONG, shown().getDuration());
		ToastUtil.showToast("asked short", Toast.LENGTH_SHORT);
		assertEquals(Toast.LENGTH_SHORT, shown().getDuration());
		// The text check shows the toast shown last took the new message as well as the new
		// duration.
		assertEquals("asked short", ShadowToast.getTextOfLatestToast());
	}
}
