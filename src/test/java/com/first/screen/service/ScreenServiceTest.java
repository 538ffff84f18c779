/*
 * Exercises ScreenService directly: screen-off handling, the screen receiver and keyguard, the
 * quick toggles, tool launches, the calculator lookup and music playback. start creates the
 * service and idles the main looper; ask calls onStartCommand with an action and idles again, so
 * each request is handled before the asserts. Results are read from what the shadow application
 * recorded: broadcasts, started activities, toasts and system settings. tearDown removes the big
 * floating window and destroys any service still held; tests that destroy it themselves set
 * controller to null to avoid a second destroy.
 */
package com.first.screen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.first.screen.Host;
import com.first.screen.MusicLibrary;
import com.first.screen.activity.MainActivity;
import com.first.screen.task.SystemCaculatorRetrieveAsyncTask;
import com.first.screen.util.FlashLight;
import com.first.screen.util.FloatWindowManager;
import com.first.screen.util.MusicPlayController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {

	private Application app;
	private ServiceController<ScreenService> controller;
	private ScreenService service;

	@Before
	public void setUp() {
		Host.phoneSettings();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// A test may leave the big window open, so it is removed whether or not one exists.
		FloatWindowManager.removeBigWindow(app);
		if (controller != null) {
			controller.destroy();
		}
	}

	private void start() {
		controller = Robolectric.buildService(ScreenService.class).create();
		service = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void ask(String action) {
		// Driven straight through onStartCommand with flags 0 and start id 1, so no
		// started-service queue is involved.
		service.onStartCommand(new Intent(app, ScreenService.class).setAction(action), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the latest action counts; null when nothing was broadcast, as the no-flash test
		// expects.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
	}

	private Intent screenOff() {
		// Clears earlier starts so the result is only what this screen-off launched, or null.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void screenOffShowsTheLockScreenAndClosesTheBigWindowOnlyWhileTheLockIsOn() {
		start();
		// Opened first so the screen-off can be seen closing it.
		FloatWindowManager.createBigWindow(app);

		Intent shown = screenOff();
		assertEquals(MainActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(1, shown.getIntExtra("key_flag", 0));
		assertFalse(FloatWindowManager.isWindowShowing());

		// With the lock turned off in preferences, screen-off must start nothing.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("key_lockscreen_enable", false).commit();
		assertNull(screenOff());
	}

	@Test
	public void theScreenReceiverAndTheKeyguardsDisablingEndOnRequestAndWithTheService() {
		start();

		ask(ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER);
		// While unregistered, screen-off starts no activity.
		assertNull(screenOff());
		ask(ScreenService.ACTION_REGISTER_SCREEN_RECEIVER);
		assertEquals(MainActivity.class.getName(), screenOff().getComponent().getClassName());
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Reads the keyguard state through a newly made lock, relying on the shadow to report the
		// state the service left.
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
		assertFalse(lock.isEnabled());

		controller.destroy();
		controller = null;
		// Destroying the service re-enables the keyguard.
		assertTrue(lock.isEnabled());
	}

	@Test
	public void theFlashlightTogglesTheTorchAndAnswersStateQueries() {
		// Declares a camera flash so the toggle has a torch to switch.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		start();

		ask(ScreenService.ACTION_FLASHLIGHT_TOGGLE);
		// Each toggle broadcasts the new state, and each query re-broadcasts the current one
		// without changing it.
		assertEquals(FlashLight.ACTION_FLASHLIHGT_ON, lastBroadcast());
		ask(ScreenService.ACTION_FLASHLIGHT_STATE_QUERY);
		assertEquals(FlashLight.ACTION_FLASHLIHGT_ON, lastBroadcast());
		ask(ScreenService.ACTION_FLASHLIGHT_TOGGLE);
		assertEquals(FlashLight.ACTION_FLASHLIHGT_OFF, lastBroadcast());
		ask(ScreenService.ACTION_FLASHLIGHT_STATE_QUERY);
		assertEquals(FlashLight.ACTION_FLASHLIHGT_OFF, lastBroadcast());
	}

	@Test
	public void withoutAFlashTheToggleDoesNothingAndTheStateIsOff() {
		start();

		ask(ScreenService.ACTION_FLASHLIGHT_TOGGLE);
		// With no flash feature the toggle broadcasts nothing, yet the query still answers off.
		assertNull(lastBroadcast());
		ask(ScreenService.ACTION_FLASHLIGHT_STATE_QUERY);
		assertEquals(FlashLight.ACTION_FLASHLIHGT_OFF, lastBroadcast());
	}

	private void toggleAll() {
		// Five toggles in a fixed order, airplane mode last; running the set twice returns each
		// setting to its start.
		for (String toggle : new String[] { ScreenService.ACTION_WIFI_TOGGLE, ScreenService.ACTION_BLUETOOTH_TOGGLE,
				ScreenService.ACTION_NODISTURB_TOGGLE, ScreenService.ACTION_ROTATION_TOGGLE,
				ScreenService.ACTION_AIRPLANE_MODE_TOGGLE }) {
			ask(toggle);
		}
	}

	@Test
	public void theTogglesSwitchWifiBluetoothSilenceRotationAndAirplaneModeBothWays() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// Fixes the starting state of wifi, Bluetooth and the ringer so the first round has known
		// opposites.
		wifi.setWifiEnabled(false);
		bluetooth.disable();
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		start();

		toggleAll();
		// After one round: wifi and Bluetooth on, ringer on vibrate, rotation "0" and airplane
		// mode 1.
		assertTrue(wifi.isWifiEnabled());
		assertTrue(bluetooth.isEnabled());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals("0", Settings.System.getString(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
		// Airplane mode is toggled last, so its change broadcast is the latest one.
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, lastBroadcast());

		toggleAll();
		// The second round turns each setting back.
		assertFalse(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals("1", Settings.System.getString(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
	}

	@Test
	public void withoutBluetoothTheToggleSaysSo() {
		// Reports no Bluetooth support, so the toggle must answer with a toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		start();

		ask(ScreenService.ACTION_BLUETOOTH_TOGGLE);

		assertEquals("This device has no Bluetooth", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theToolsOpenTheCameraAlarmDialerAndLocationSettings() {
		start();
		// Paired arrays: each tool action must start an activity carrying the matching system
		// intent action.
		String[] actions = { ScreenService.ACTION_CAMERA, ScreenService.ACTION_CLOCK_SETTING, ScreenService.ACTION_DIAL,
				ScreenService.ACTION_GPS_TOGGLE };
		String[] opened = { MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, AlarmClock.ACTION_SET_ALARM, Intent.ACTION_DIAL,
				Settings.ACTION_LOCATION_SOURCE_SETTINGS };
		for (int i = 0; i < actions.length; i++) {
			ask(actions[i]);
			// getNextStartedActivity removes what it returns, so each turn sees only its own
			// start.
			assertEquals(opened[i], shadowOf(app).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void mobileDataFallsBackToTheDataSettingsOnlyWhenOff() {
		start();

		// With the default active network the toggle opens nothing.
		ask(ScreenService.ACTION_NETWORK_TOGGLE);
		assertNull(shadowOf(app).getNextStartedActivity());

		// No active network counts as data off, so the toggle falls back to the data settings.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ask(ScreenService.ACTION_NETWORK_TOGGLE);
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void theCalculatorIsTheStockOneElseTheSystemOneFoundAtStartElseAToast() {
		// With checkActivities(true), starting an intent that no activity resolves throws, so with
		// no calculator the service shows a toast instead of a recorded start.
		shadowOf(app).checkActivities(true);
		start();

		ask(ScreenService.ACTION_CACULATOR);
		assertEquals("No calculator found", ShadowToast.getTextOfLatestToast());

		// A system app labelled Calculator with a launcher entry, for the lookup task run next to
		// find.
		ComponentName launcher = Host.installApp("com.vendor.calculator", "Calculator", ApplicationInfo.FLAG_SYSTEM, true, 0);
		// Runs AsyncTask background work inline, so execute finishes its work here and idle then
		// delivers the result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new SystemCaculatorRetrieveAsyncTask(app).execute();
		shadowOf(Looper.getMainLooper()).idle();
		ask(ScreenService.ACTION_CACULATOR);
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

		ComponentName stock = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
		// Once the stock calculator exists it is chosen over the system one found earlier.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(stock);
		ask(ScreenService.ACTION_CACULATOR);
		assertEquals(stock, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void musicPlaysPausesSkipsRoundAndStopsTheDevicesLongSongs() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MusicLibrary music = MusicLibrary.install();
		// Four songs; the first-song assertion accepts only the two Long ones, and Short and Small
		// each differ from them in one of the two numbers.
		music.add("Long A", "Artist A", 5_000_000, 200_000);
		music.add("Long B", "Artist B", 4_000_000, 180_000);
		music.add("Short", "Artist C", 5_000_000, 30_000);
		music.add("Small", "Artist D", 500_000, 200_000);
		List<String> heard = new ArrayList<>();
		List<String> songs = new ArrayList<>();
		// Registered before start so no broadcast is missed; records each action and any song
		// name.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
				if (intent.hasExtra("SongName")) {
					songs.add(intent.getStringExtra("SongName"));
				}
			}
		}, filter(MusicPlayController.ACTION_PLAY_NEW_SONG, MusicPlayController.ACTION_PLAY,
				MusicPlayController.ACTION_PAUSE, MusicPlayController.ACTION_STOP));
		start();
		// The local binder is used to read the playback state and the current song.
		ScreenService.ScreenLocalBinder binder = (ScreenService.ScreenLocalBinder) service.onBind(new Intent());

		ask(ScreenService.ACTION_PLAY);
		assertEquals(MusicPlayController.State.Playing, binder.getPlaybackState());
		// Which long song plays first is not fixed, so either is accepted.
		assertTrue(Arrays.asList("Long A", "Long B").contains(songs.get(0)));
		assertEquals(songs.get(0), binder.getPlayingSongInfo().getString("SongName"));
		assertTrue(heard.contains(MusicPlayController.ACTION_PLAY));

		// Next, next, previous over two playable songs wraps round: starting on Long B gives Long
		// A, Long B, Long A, so the third name equals the first and the fourth the second.
		ask(ScreenService.ACTION_NEXT);
		ask(ScreenService.ACTION_NEXT);
		ask(ScreenService.ACTION_PREVIOUS);
		assertEquals(4, songs.size());
		assertNotEquals(songs.get(0), songs.get(1));
		assertEquals(songs.get(0), songs.get(2));
		assertEquals(songs.get(1), songs.get(3));

		ask(ScreenService.ACTION_PAUSE);
		assertEquals(MusicPlayController.State.Paused, binder.getPlaybackState());
		assertEquals(MusicPlayController.ACTION_PAUSE, heard.get(heard.size() - 1));
		ask(ScreenService.ACTION_PLAY);
		assertEquals(MusicPlayController.State.Playing, binder.getPlaybackState());
		ask(ScreenService.ACTION_STOP);
		assertEquals(MusicPlayController.State.Stopped, binder.getPlaybackState());
		assertEquals(MusicPlayController.ACTION_STOP, heard.get(heard.size() - 1));
		// After stop no song info is left.
		assertNull(binder.getPlayingSongInfo());
	}

	@Test
	public void stoppingTheServiceWhileASongPreparesStopsIt() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MusicLibrary.install().add("Long A", "Artist A", 5_000_000, 200_000);
		List<String> heard = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, filter(MusicPlayController.ACTION_PLAY_NEW_SONG, MusicPlayController.ACTION_STOP));
		start();

		// Not idled, so the play is still pending when the service is destroyed.
		service.onStartCommand(new Intent(app, ScreenService.class).setAction(ScreenService.ACTION_PLAY), 0, 1);
		controller.destroy();
		controller = null;
		// Runs what was left queued after the destroy.
		shadowOf(Looper.getMainLooper()).idle();

		// Stop must be the only action heard, with no new song announced.
		assertEquals(Arrays.asList(MusicPlayController.ACTION_STOP), heard);
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		return filter;
	}
}
