/*
 * Sends system broadcasts to the application and checks the receiver's answers. Each broadcast
 * starts ScreenService, boot also starts the lock screen, and phone-state changes ask the service
 * to unregister or register its screen receiver depending on the call state. broadcast idles the
 * main looper and asserts the next started service is ScreenService, so every test checks that
 * too.
 */
package com.first.screen.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.first.screen.activity.MainActivity;
import com.first.screen.service.ScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralReceiverTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Drops starts from application setup so getNextStartedService sees only this test's.
		shadowOf(app).clearStartedServices();
	}

	private Intent broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		// Null when nothing was started, which then fails on getComponent.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ScreenService.class.getName(), service.getComponent().getClassName());
		return service;
	}

	@Test
	public void bootStartsTheServiceAndTheLockScreen() {
		broadcast(Intent.ACTION_BOOT_COMPLETED);

		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
		// key_flag must be 1 on a boot start; the default 0 means the extra was missing.
		assertEquals(1, lock.getIntExtra("key_flag", 0));
	}

	@Test
	public void userPresentStartsTheService() {
		broadcast(Intent.ACTION_USER_PRESENT);
	}

	@Test
	public void aCallUnregistersTheScreenReceiverAndIdleRegistersItAgain() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and off-hook ask the service to unregister the screen receiver; idle asks it to
		// register again.
		int[] states = { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
				TelephonyManager.CALL_STATE_IDLE };
		String[] asked = { ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER,
				ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER, ScreenService.ACTION_REGISTER_SCREEN_RECEIVER };
		for (int i = 0; i < states.length; i++) {
			// Set before the broadcast is sent, so the receiver sees the new state when it handles
			// it.
			shadowOf(phone).setCallState(states[i]);
			assertEquals(asked[i], broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED).getAction());
		}
	}
}
