package com.first.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its Android host: the host sets the settings every phone
 * has, creates the app from its manifest, starts the launcher activity and the service it asks
 * for, then saves a screenshot of the start screen. Run by the README's start command, not by the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Host.phoneSettings();
		Application app = RuntimeEnvironment.getApplication();

		// The activity and service come from the manifest, not from names here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so the decor view
		// is laid out and has a size to draw.
		Activity activity = Robolectric.buildActivity(start, launch).setup().get();
		// Only the first started service is run; null here means the activity started none.
		Intent service = shadowOf(app).getNextStartedService();
		Class<?> serviceClass = Class.forName(service.getComponent().getClassName());
		// onStartCommand gets that intent with flags 0 and start id 1.
		Robolectric.buildService(serviceClass.asSubclass(android.app.Service.class), service).create()
				.startCommand(0, 1);
		// Runs what create and start posted before the screenshot is taken.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The path is relative to the working directory, and target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + start.getName() + " and " + serviceClass.getName()
				+ "; screenshot: target/start-screen.png");
	}
}
