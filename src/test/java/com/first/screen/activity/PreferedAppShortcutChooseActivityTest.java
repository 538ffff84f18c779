/*
 * Checks the chooser that fills a favourite-app slot used by the big floating window. Five apps
 * are installed through Host. The list must keep only the two enabled, non-system ones that have
 * an icon, in label order, plus a Screen Lock entry last. Tapping an entry stores its package
 * under the slot given in the intent and finishes the chooser, and the floating window then shows
 * that app's label.
 */
package com.first.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.first.screen.Host;
import com.first.screen.entity.PackageItem;
import com.first.screen.util.FloatWindowManager;
import com.first.screen.widget.BigFloatWindowView;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PreferedAppShortcutChooseActivityTest {

	@Test
	public void theChooserListsEnabledUserAppsWithIconsByLabelAndTheTappedOneFillsTheSlot() {
		Host.phoneSettings();
		Application app = RuntimeEnvironment.getApplication();
		int icon = android.R.drawable.sym_def_app_icon;
		Host.installApp("com.b.app", "Beta", 0, true, icon);
		Host.installApp("com.a.app", "Alpha", 0, true, icon);
		Host.installApp("com.system.app", "Aardvark", ApplicationInfo.FLAG_SYSTEM, true, icon);
		Host.installApp("com.off.app", "Abacus", 0, false, icon);
		Host.installApp("com.bare.app", "Able", 0, true, 0);
		// Runs the chooser's background loading inline, so no real executor is involved; the idle
		// below delivers the results to the list.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		PreferedAppShortcutChooseActivity chooser = Robolectric.buildActivity(PreferedAppShortcutChooseActivity.class,
				new Intent(app, PreferedAppShortcutChooseActivity.class).putExtra("slot_position", 2)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = chooser.findViewById(R.id.applist);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals("Alpha", ((PackageItem) adapter.getItem(0)).getName());
		assertEquals("Beta", ((PackageItem) adapter.getItem(1)).getName());
		assertEquals("Screen Lock", ((PackageItem) adapter.getItem(2)).getName());

		// Position 1 is Beta in the list checked above.
		list.performItemClick(null, 1, 1);
		assertTrue(chooser.isFinishing());
		assertEquals("com.b.app", PreferenceManager.getDefaultSharedPreferences(app)
				.getString(PreferedAppShortcutChooseActivity.KEY_APP_SLOT[2], null));

		FloatWindowManager.createBigWindow(app);
		BigFloatWindowView big = Host.window(BigFloatWindowView.class);
		big.findViewById(R.id.float_main_favorite_app).performClick();
		// Slot index 2 appears as the third slot, because the view ids are numbered from 1.
		assertEquals("Beta", ((TextView) big.findViewById(R.id.shortcut_app_slot3_title)).getText().toString());
		// The big window is removed so it does not remain for later tests.
		FloatWindowManager.removeBigWindow(app);
	}
}
