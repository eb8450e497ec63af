/*
 * Builds the app's screens from the manifest's launcher entry, as a device would, and saves an
 * image of each, with no assertions.
 */
package com.FenriTo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in its host, Robolectric. Opens the launcher activity of the manifest,
 * taps "I will try" and writes both screens as PNGs under target/. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent names the start class, which is loaded by reflection so the run
		// follows the manifest rather than a fixed class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		String splashPng = writeScreen(splash, "splash.png");

		splash.findViewById(R.id.button_i_will_try).performClick();
		// The drawing screen is built from the exact intent the button started.
		Activity draw = Robolectric.buildActivity(DrawActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		System.out.println("screens: " + splashPng + " " + writeScreen(draw, "draw.png"));
	}

	private static String writeScreen(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must exist there or
		// opening the stream throws.
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}
}
