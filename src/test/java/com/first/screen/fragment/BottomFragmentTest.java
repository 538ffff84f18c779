/*
 * Each test starts from a fresh MainActivity whose drawer is checked through its views, the
 * services and activities it starts, and the broadcasts, settings and touches fed to it. The
 * rocket test waits in real time for early progress, then uses Host.runUntil and advances the main
 * looper by hand. The other tests idle the looper after each input so receivers and observers have
 * run.
 */
package com.first.screen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.first.screen.Host;
import com.first.screen.activity.MainActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.util.FlashLight;
import com.first.screen.widget.RoundProgressBar;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The drawer: the rocket's cleaning, the tools and toggles, their icons and the brightness. */
@RunWith(RobolectricTestRunner.class)
public class BottomFragmentTest {

	private Application app;
	private MainActivity lock;

	@Before
	public void setUp() {
		Host.phoneSettings();
		// isOpen is a static flag, so it is reset before each lock screen is built.
		MainFragment.isOpen = false;
		app = RuntimeEnvironment.getApplication();
		lock = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Services started while building the lock are dropped, so each test sees only those its
		// clicks start.
		shadowOf(app).clearStartedServices();
	}

	private static int imageOf(ImageView view) {
		// Compares drawables by the resource id they were inflated from, since each state swaps in
		// a different resource.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private void broadcast(Intent intent) {
		lock.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theRocketOpensTheDrawerCountsDownThenCleansAndShowsTheDialog() throws Exception {
		RoundProgressBar bar = lock.findViewById(R.id.roundProgressBar1);
		View wave = lock.findViewById(R.id.wava1);

		lock.findViewById(R.id.layout_laughing_rocket).performClick();
		assertEquals(View.GONE, lock.findViewById(R.id.layout_laughing_rocket).getVisibility());
		// Polls in real time, up to 100 × 20 ms = 2 s, without idling the main looper, for the bar
		// to reach 20.
		for (int i = 0; i < 100 && bar.getProgress() != 20; i++) {
			TimeUnit.MILLISECONDS.sleep(20);
		}
		assertEquals(20, bar.getProgress());
		Host.runUntil(() -> bar.getProgress() == 80);
		// The percentage label mirrors the bar, so 80 shows as "80%".
		assertEquals("80%", ((TextView) lock.findViewById(R.id.pro)).getText().toString());
		// While cleaning, the wave shows and the bar is animating.
		assertEquals(View.VISIBLE, wave.getVisibility());
		assertNotNull(bar.getAnimation());

		// Two more seconds of looper time end the cleaning: the drawer is open, the wave is hidden
		// and the result dialog is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(((SlidingDrawer) lock.findViewById(R.id.slidingdrawer)).isOpened());
		assertEquals(View.GONE, wave.getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Its delete button dismisses the dialog.
		dialog.findViewById(R.id.delete).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void leavingTheScreenBeforeTheCleaningEndsShowsNoDialog() throws Exception {
		RoundProgressBar bar = lock.findViewById(R.id.roundProgressBar1);
		lock.findViewById(R.id.layout_laughing_rocket).performClick();
		Host.runUntil(() -> bar.getProgress() == 80);

		// Finishing before those two seconds pass must leave no dialog behind.
		lock.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void toolsAndTogglesAskScreenServiceForTheirActionAndTheShieldOpensItsStorePage() {
		// views[i] is paired with actions[i], so both arrays must keep the same order and length.
		int[] views = { R.id.tool_flashlight, R.id.tool_clock, R.id.tool_caculator, R.id.tool_camera, R.id.call,
				R.id.layout_wifi, R.id.layout_network, R.id.layout_bluetooth, R.id.layout_gps, R.id.layout_rotation };
		String[] actions = { ScreenService.ACTION_FLASHLIGHT_TOGGLE, ScreenService.ACTION_CLOCK_SETTING,
				ScreenService.ACTION_CACULATOR, ScreenService.ACTION_CAMERA, ScreenService.ACTION_DIAL,
				ScreenService.ACTION_WIFI_TOGGLE, ScreenService.ACTION_NETWORK_TOGGLE,
				ScreenService.ACTION_BLUETOOTH_TOGGLE, ScreenService.ACTION_GPS_TOGGLE,
				ScreenService.ACTION_ROTATION_TOGGLE };
		for (int i = 0; i < views.length; i++) {
			lock.findViewById(views[i]).performClick();
			Intent asked = shadowOf(app).getNextStartedService();
			assertEquals(ScreenService.class.getName(), asked.getComponent().getClassName());
			assertEquals(actions[i], asked.getAction());
		}

		lock.findViewById(R.id.shield).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the prefix is checked, so extra query parameters after the id do not matter.
		assertTrue(store.getDataString().startsWith("market://details?id=com.privacy.applock"));
	}

	@Test
	public void iconsFollowTheStateBroadcasts() {
		ImageView wifi = lock.findViewById(R.id.shortcut_wifi);
		ImageView bluetooth = lock.findViewById(R.id.shortcut_bluetooth);
		ImageView flashlight = lock.findViewById(R.id.tool_flashlight);
		ImageView rotation = lock.findViewById(R.id.shortcut_rotation);
		View gps = lock.findViewById(R.id.shortcut_gps);

		// Enabled shows the white icon and disabled the dark one; Bluetooth and the flashlight
		// below follow the same on/off pattern.
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_ENABLED));
		assertEquals(R.drawable.shortcut_wifi_white, imageOf(wifi));
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED));
		assertEquals(R.drawable.shortcut_wifi_dark, imageOf(wifi));

		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_OFF));
		assertEquals(R.drawable.shortcut_bluetooth_dark, imageOf(bluetooth));
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_ON));
		assertEquals(R.drawable.shortcut_bluetooth_white, imageOf(bluetooth));

		broadcast(new Intent(FlashLight.ACTION_FLASHLIHGT_ON));
		assertEquals(R.drawable.tool_flashlight_white, imageOf(flashlight));
		broadcast(new Intent(FlashLight.ACTION_FLASHLIHGT_OFF));
		assertEquals(R.drawable.tool_flashlight, imageOf(flashlight));

		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS is on and the network provider is off, and the test expects the GPS shortcut's
		// background to show on from the GPS provider alone.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		assertEquals(R.drawable.shortcut_gps_on, shadowOf(gps.getBackground()).getCreatedFromResId());

		// Writing the rotation setting notifies content observers; idling lets them react, and a
		// value of 0 is expected to give the white icon.
		Settings.System.putString(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "0");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.shortcut_rotation_white, imageOf(rotation));
	}

	@Test
	public void draggingTheBrightnessSetsTheWindowThenTheSystemSettingInManualMode() throws Exception {
		// Starting in automatic mode lets the test show that the drag switches it to manual.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		lock.sendBroadcast(new Intent(MainActivity.ACTION_OPEN_DRAWER));
		// One second lets the drawer finish opening, so the seek bar is laid out with a height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SeekBar brightness = lock.findViewById(R.id.seekbar_brightness);
		// Touches stay at half the bar's height so only x changes.
		float y = brightness.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();

		brightness.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Moving from x 10 to 120 changes the progress, which is read back as dragged.
		brightness.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, y, 0));
		int dragged = brightness.getProgress();
		// While dragging, the window brightness follows as progress / 255; for example, 128 gives
		// about 0.50.
		assertEquals(dragged / 255f, lock.getWindow().getAttributes().screenBrightness, 0.01f);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		// On release, the progress is written to the system brightness setting.
		brightness.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, y, 0));

		// Guards against a drag that never moved the bar.
		assertTrue(dragged > 0);
		assertEquals(brightness.getProgress(),
				Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}
}
