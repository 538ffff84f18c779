/*
 * Builds StartActivity once and checks its two labelled buttons, the visible scroll view, the
 * pixel colour of the default wallpaper, and that it starts ScreenService.
 */
package com.first.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.first.screen.service.ScreenService;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give bitmaps real pixel data, so the wallpaper's colour can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

	@Test
	public void startShowsButtonsAndDefaultWallpaperAndAsksForScreenService() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		Button lock = activity.findViewById(R.id.btn_screen_lock);
		Button settings = activity.findViewById(R.id.btn_set_wallpaper);
		assertEquals("Lock screen", lock.getText().toString());
		assertEquals("Settings", settings.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView).getVisibility());

		// the first wallpaper of assets/wallpaper is dark blue
		ImageView wallpaper = (ImageView) ((ViewGroup) activity.findViewById(R.id.bg)).getChildAt(0);
		Bitmap bitmap = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
		// The point (10, 10) is sampled, so the bitmap must be at least 11 pixels on each side.
		assertEquals(Color.rgb(0x1A, 0x23, 0x7E), bitmap.getPixel(10, 10));

		// Starting the activity already asks for ScreenService, without any click.
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(ScreenService.class.getName(), service.getComponent().getClassName());
	}
}
