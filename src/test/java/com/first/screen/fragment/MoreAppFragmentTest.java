/*
 * Checks the lock screen's recommend page. With apps set on MyApplication it shows a grid of names
 * and icons that follows later removals and clearing; with none it shows an empty view whose text
 * depends on whether a network is active. openRecommendPage builds the activity, sends a local
 * browser request carrying a URL so the in-lock pages are added, then moves the pager to page 2,
 * idling the main looper after each step. The recommend list is static state on MyApplication, so
 * setUp and tearDown both clear it.
 */
package com.first.screen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.first.screen.Host;
import com.first.screen.activity.MainActivity;
import com.first.screen.application.MyApplication;
import com.first.screen.entity.RecommendApp;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** The recommend page of the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppFragmentTest {

	private MainActivity lock;

	@Before
	public void setUp() {
		Host.phoneSettings();
		// Clears any list a previous test left so each test starts with no apps.
		MyApplication.setRecommendApps(null);
	}

	@After
	public void tearDown() {
		MyApplication.setRecommendApps(null);
	}

	/** Opens the lock screen and its in-lock pages, as a link without store or browser does. */
	private void openRecommendPage() {
		lock = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bundle args = new Bundle();
		args.putString("key_request_web_url", "https://example.com/");
		LocalBroadcastManager.getInstance(lock).sendBroadcast(
				new Intent("com.first.screen.ACTION_START_WEB_BROWSER").putExtra("extra_key_web_browse_arguments", args));
		// Delivers the local broadcast so the pages exist before the pager is moved.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewPager) lock.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		// Settles the fragment work that the page change posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean portrait(ImageView image) {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Taller than wide: tells the loaded icon apart from the square placeholder.
		return bitmap.getHeight() > bitmap.getWidth();
	}

	private String emptyText() {
		return ((TextView) lock.findViewById(R.id.empty_text)).getText().toString();
	}

	@Test
	public void theRecommendedAppsShowWithTheirIconAndNameAndFollowChanges() throws Exception {
		File icon = File.createTempFile("icon", ".png");
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("wallpaper/wallpaper2.png")) {
			Files.copy(in, icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		RecommendApp alpha = new RecommendApp("Alpha", "file://" + icon.getAbsolutePath());
		RecommendApp beta = new RecommendApp("Beta", "file://" + icon.getAbsolutePath());
		// Both apps point at the same icon file.
		MyApplication.setRecommendApps(Arrays.asList(alpha, beta));

		openRecommendPage();
		GridView grid = lock.findViewById(R.id.recommend_app_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// Relies on the grid having already laid out its first cell.
		View first = grid.getChildAt(0);
		assertEquals("Alpha", ((TextView) first.findViewById(R.id.recommend_app_name)).getText().toString());
		ImageView image = first.findViewById(R.id.recommend_app_icon);
		// the placeholder is square; the icon file is portrait
		Host.runUntil(() -> portrait(image));
		// Fails if the icon never replaced the placeholder while runUntil waited.
		assertTrue(portrait(image));

		// The removal reaches the adapter only after the main looper runs, leaving Beta as the
		// single item.
		MyApplication.removeRecommendApps(alpha);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Beta", ((RecommendApp) grid.getAdapter().getItem(0)).getName());
		// Setting null, not an empty list, must switch the page to its empty view.
		MyApplication.setRecommendApps(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, lock.findViewById(R.id.recommend_app_empty_view).getVisibility());
	}

	@Test
	public void withNoAppsThePageSaysSoOrWaitsForTheNetwork() {
		openRecommendPage();
		assertEquals(View.VISIBLE, lock.findViewById(R.id.recommend_app_empty_view).getVisibility());
		// With the shadow's default active network the page reports no apps rather than waiting.
		assertEquals("No recommended apps", emptyText());

		// A null active network counts as offline; the page is opened again so it shows the
		// waiting text.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		openRecommendPage();
		assertEquals("Waiting for a network connection", emptyText());
	}
}
