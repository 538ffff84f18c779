/*
 * Runs ad placements through AdController.getInstance() while no provider has an ad loaded,
 * recording each IAdHandler callback as a word in a list. Provider placements call back nothing,
 * while exit, cross and msgbox each call onFailed once. A second test checks that StartActivity's
 * ad handling does not keep its settings button from opening SettingActivity.
 */
package com.landavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.first.screen.activity.SettingActivity;
import com.first.screen.activity.StartActivity;
import com.nortatec.screenlock.HotAirBalloonHD.R;
import com.risesdk.interfaces.IAdHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** No ad network has an ad here: every placement runs through the controller and shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

	/** What the ad side tells the caller. */
	private static class Told implements IAdHandler {
		/**
		 * Kept in call order so the exact sequence of callbacks can be compared.
		 */
		final List<String> events = new ArrayList<>();

		@Override
		public void onShow(Object... args) {
			events.add("show");
		}

		@Override
		public void onHide(Object... args) {
			events.add("hide");
		}

		@Override
		public void onFailed(Object... args) {
			events.add("failed");
		}

		@Override
		public void onClick(Object... args) {
			events.add("click");
		}

		@Override
		public void onLoaded(Object... args) {
			events.add("loaded");
		}
	}

	private static void show(Runnable placement) {
		placement.run();
		// Idling afterwards runs callbacks posted to the main looper, so late ones are counted
		// too.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void providerPlacementsFindNoLoadedProviderAndCrossPlacementsFail() {
		AdController ads = AdController.getInstance();
		Told told = new Told();
		assertFalse(ads.hasLoadedProviders());

		show(() -> ads.showPlacement(told, "pause"));
		show(() -> ads.showAdByName("unity", told));
		show(() -> ads.showAdByName("some-other-mode", told));
		show(() -> ads.showAdByName("no", told));
		// pause, unity, an unknown mode and no give no callback at all, not even onFailed.
		assertEquals(new ArrayList<String>(), told.events);

		show(() -> ads.showPlacement(told, "exit"));
		show(() -> ads.showAdByName("cross", told));
		show(() -> ads.showAdByName("msgbox", told));
		// Each cross-style placement fails exactly once, three in total.
		assertEquals(List.of("failed", "failed", "failed"), told.events);
	}

	@Test
	public void theStartScreensAdShowsNothingAndTheSettingsStillOpen() {
		// The pause and resume runs the activity's resume path a second time before the click.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().pause().resume().get();

		start.findViewById(R.id.btn_set_wallpaper).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(SettingActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// Exactly one activity starts, so no ad screen follows SettingActivity.
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
