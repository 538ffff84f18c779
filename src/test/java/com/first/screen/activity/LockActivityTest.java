/*
 * Drives LockActivity through the two device-admin states it handles. When the admin for
 * LockReceiver is inactive, creating the activity must start an add-admin request for a result and
 * stay open. The test then returns a refusal or a grant and checks the keyguard lock and that the
 * activity finishes either way. When the admin is already active, creating the activity alone must
 * lock the device and finish without requesting anything.
 */
package com.first.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.first.screen.receiver.LockReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

	private Context app;
	private ComponentName admin;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		admin = new ComponentName(app, LockReceiver.class);
		// the admin state is cached for the process; each test starts as a new process would
		ReflectionHelpers.setStaticField(LockActivity.class, "mDevicePolicyManager", null);
	}

	/**
	 * Lock state as the test environment's keyguard service reports it, which LockActivity's lock
	 * request is expected to change.
	 */
	private boolean locked() {
		return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	/** Starts the lock with the admin inactive: it asks for the admin and waits for the answer. */
	private LockActivity askForTheAdmin() {
		LockActivity activity = Robolectric.buildActivity(LockActivity.class).create().get();
		// peek leaves the request queued, so answer() can later take the same request with getNext
		// and return a result to it.
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// The activity stays open because it must wait for the answer instead of finishing right
		// after asking.
		assertFalse(activity.isFinishing());
		return activity;
	}

	private static void answer(LockActivity activity, int result) {
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, null);
	}

	@Test
	public void withTheAdminInactiveItAsksForItLocksOnceGrantedAndFinishesOnEitherAnswer() {
		LockActivity refused = askForTheAdmin();
		answer(refused, Activity.RESULT_CANCELED);
		assertFalse(locked());
		assertTrue(refused.isFinishing());

		LockActivity granted = askForTheAdmin();
		// The admin is marked active before the OK arrives, as it would be once the user had
		// granted it, and the lock that follows depends on that state.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		answer(granted, Activity.RESULT_OK);
		assertTrue(locked());
		assertTrue(granted.isFinishing());
	}

	@Test
	public void withTheAdminActiveItLocksAtOnceAndFinishes() {
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);

		LockActivity activity = Robolectric.buildActivity(LockActivity.class).create().get();

		assertTrue(locked());
		assertTrue(activity.isFinishing());
		// No add-admin request was started, because the admin was already active.
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
	}
}
