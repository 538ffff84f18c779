/*
 * Tests the preference screen SettingActivity. It covers the lock switch that screen-off handling
 * consults, enabling and disabling the password through EnterPasswordActivity, plain toggles, the
 * default-home and uninstall actions, and back navigation. Preferences are clicked through the
 * list view's adapter as a user would. Activities the settings start for a result are run by hand,
 * and their results are fed back. The lock switch is stored through StorageUtil, the others in the
 * default shared preferences.
 */
package com.first.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.first.screen.Host;
import com.first.screen.fragment.MainFragment;
import com.first.screen.receiver.LockReceiver;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Application app;
	private SharedPreferences prefs;
	private SettingActivity settings;

	@Before
	public void setUp() {
		Host.phoneSettings();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private SettingActivity open() {
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		return settings;
	}

	/**
	 * Finds the row by preference key, since only the key identifies it, and clicks it; fails if
	 * no row carries the key.
	 */
	private void click(String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				// Idles the main looper so anything the click posted has run before the caller
				// asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	private boolean checked(String key) {
		return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
	}

	/** Runs the password screen the settings asked for with these entries, each confirmed. */
	private EnterPasswordActivity enterPassword(ShadowActivity.IntentForResult request, String... entries) {
		// The password screen is built from the very intent the settings asked to start, so it
		// sees the same type extra.
		EnterPasswordActivity enter = Robolectric.buildActivity(EnterPasswordActivity.class, request.intent).setup().get();
		EditText field = enter.findViewById(R.id.password_text);
		for (String entry : entries) {
			field.setText(entry);
			enter.findViewById(R.id.password_confirm).performClick();
		}
		return enter;
	}

	private void returnResult(ShadowActivity.IntentForResult request, EnterPasswordActivity enter) {
		// Hands the password screen's result code and data back to the settings, as
		// onActivityResult would receive them.
		shadowOf(settings).receiveResult(request.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
	}

	/**
	 * Returns the activity started in reaction to the screen turning off, or null when none was.
	 */
	private Intent screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void theLockCheckboxTurnsTheLockOffAndOnForScreenService() {
		// ScreenService is created before the settings so screen-off broadcasts are handled during
		// the test, and it is destroyed at the end.
		ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create();
		open();
		assertTrue(checked("key_lockscreen_enable"));

		click("key_lockscreen_enable");
		assertFalse(StorageUtil.getDB("key_lockscreen_enable", true));
		// With the switch off, screen-off starts no activity; switched back on, it opens the lock
		// screen.
		assertNull(screenOff());

		click("key_lockscreen_enable");
		assertTrue(StorageUtil.getDB("key_lockscreen_enable", false));
		assertEquals(MainActivity.class.getName(), screenOff().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void passwordOnTakesAtLeastFourDigitsTwiceAndStoresThem() {
		open();
		click("key_password_enable");
		// The checkbox stays unchecked until the password activity returns a result.
		assertFalse(checked("key_password_enable"));
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(EnterPasswordActivity.TYPE_INPUT_PASSWORD, request.intent.getIntExtra("type", 0));

		EnterPasswordActivity enter = enterPassword(request);
		// With nothing typed, confirm is disabled.
		assertFalse(enter.findViewById(R.id.password_confirm).isEnabled());
		EditText field = enter.findViewById(R.id.password_text);
		field.setText("123");
		enter.findViewById(R.id.password_confirm).performClick();
		// Three digits are rejected because four is the minimum.
		assertEquals("Enter at least 4 digits", ShadowToast.getTextOfLatestToast());
		field.setText("2468");
		enter.findViewById(R.id.password_confirm).performClick();
		assertEquals("Enter the password again", ((TextView) enter.findViewById(R.id.password_input_hint)).getText());
		// The first valid entry switches to the repeat prompt, and confirm is disabled again.
		assertFalse(enter.findViewById(R.id.password_confirm).isEnabled());
		field.setText("2469");
		enter.findViewById(R.id.password_confirm).performClick();
		assertEquals("The two entries differ", ShadowToast.getTextOfLatestToast());
		// Only an identical second entry finishes the screen.
		field.setText("2468");
		enter.findViewById(R.id.password_confirm).performClick();
		assertTrue(enter.isFinishing());

		returnResult(request, enter);
		// The password is stored and the box checked once the result is received.
		assertEquals("2468", prefs.getString("key_password_input", null));
		assertTrue(checked("key_password_enable"));
	}

	@Test
	public void passwordOffAsksForTheStoredOneAndClearsIt() {
		prefs.edit().putBoolean("key_password_enable", true).putString("key_password_input", "2468").commit();
		open();
		click("key_password_enable");
		// Turning the password off also waits for the result, so the box stays checked.
		assertTrue(checked("key_password_enable"));
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(EnterPasswordActivity.TYPE_CANCEL_PASSWORD, request.intent.getIntExtra("type", 0));

		EnterPasswordActivity enter = enterPassword(request, "1357");
		// A wrong entry shows a toast and keeps the screen open for another try.
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(enter.isFinishing());
		((EditText) enter.findViewById(R.id.password_text)).setText("2468");
		enter.findViewById(R.id.password_confirm).performClick();

		returnResult(request, enter);
		// The correct entry's result removes the stored password and unchecks the box.
		assertNull(prefs.getString("key_password_input", null));
		assertFalse(checked("key_password_enable"));
	}

	@Test
	public void theVibrateAndFloatingWindowPreferencesAreStored() {
		open();

		click("key_vibrate_feedback");
		click("key_float_window_enable");
		click("key_only_show_on_desktop");
		click("key_attach_to_edge");

		// Each expected value is the opposite of the default passed to getBoolean, so a key that
		// was never written fails.
		assertFalse(prefs.getBoolean("key_vibrate_feedback", true));
		assertTrue(prefs.getBoolean("key_float_window_enable", false));
		assertTrue(prefs.getBoolean("key_only_show_on_desktop", false));
		assertFalse(prefs.getBoolean("key_attach_to_edge", true));
	}

	/**
	 * Builds a minimal resolve result for a home activity, holding only the package and a class
	 * name under it.
	 */
	private static ResolveInfo home(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Home";
		return info;
	}

	private void defaultHome(String packageName) {
		// Registers this as what a MAIN/HOME intent resolves to, which is how the test sets the
		// default home the settings see.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home(packageName));
	}

	@Test
	public void clearDefaultHomeSaysWhenNoneIsSetElseShowsThatAppsDetails() {
		// A home resolving to the package android stands for no default being chosen, as when the
		// system chooser answers the intent.
		defaultHome("android");
		open();
		click("key_clear_default_home");
		assertEquals("No default home app is set", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());

		// The earlier resolution is removed so only the new launcher resolves.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "android");
		defaultHome("com.other.launcher");
		click("key_clear_default_home");
		Intent details = shadowOf(settings).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The details page names the launcher's package, where the user can clear its defaults.
		assertEquals("package:com.other.launcher", details.getDataString());
	}

	@Test
	public void setSelfAsDefaultOpensTheHomeChooserOrAsksToClearAnotherDefault() {
		defaultHome("android");
		open();
		click("key_set_self_as_default");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// With no default set, the system home chooser is opened.
		assertEquals(Intent.ACTION_MAIN, chooser.getAction());
		assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));

		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "android");
		defaultHome("com.other.launcher");
		click("key_set_self_as_default");
		// Another launcher set as the default blocks this: a toast appears and no activity starts.
		assertEquals("Clear the current default home app first", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void uninstallRemovesTheDeviceAdminThenAsksToDeleteTheApp() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, LockReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		open();

		click("key_uninstall");

		// One click both deactivates the LockReceiver admin and asks the system to delete this
		// package.
		assertFalse(dpm.isAdminActive(admin));
		Intent delete = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + app.getPackageName(), delete.getDataString());
	}

	@Test
	public void backFinishesAndOpensTheLockScreenOnlyWhenNotInLockingMode() {
		// In locking mode, back only finishes.
		MainFragment.mLocking = true;
		open().onBackPressed();
		assertTrue(settings.isFinishing());
		assertNull(shadowOf(settings).getNextStartedActivity());

		MainFragment.mLocking = false;
		open().onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The static flag outlives this test, so it is set back to true for the tests that follow.
		MainFragment.mLocking = true;
	}
}
