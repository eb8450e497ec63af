/*
 * Runs the share screen end to end: a painting is computed on the drawing screen, handed over
 * through the intent the menu starts, and shared either to a local server or to none.
 */
package com.FenriTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shareserver.ShareServer;

/** The hosts file in surefire's argLine points share-service.example at this machine. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Computes a painting, opens the share screen from the menu and shares it. */
	static ShareActivity share() throws InterruptedException {
		// Reuses the drawing-screen test's helpers, so setUp must be run by hand before computing.
		DrawActivityTest draw = new DrawActivityTest();
		draw.setUp();
		draw.computeTwoColors();
		draw.select(R.string.menu_share_to_paintupnet);
		// The share screen is built from the exact intent the menu started, so it receives
		// whatever the menu put in it.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(draw.activity).getNextStartedActivity()).setup().get();
		((EditText) share.findViewById(R.id.author_name_value)).setText("Vincent");
		((EditText) share.findViewById(R.id.painting_desc_value)).setText("Sunflowers");
		share.findViewById(R.id.button_share).performClick();
		DrawActivityTest.waitForDialog();
		return share;
	}

	@Test
	public void shareStoresPaintingAndSketchOnServer() throws Exception {
		// The server listens on port 80 and stores what it receives in the temporary folder, and
		// stopping it in finally frees the port even when sharing throws.
		HttpServer server = ShareServer.start(80, folder.getRoot());
		ShareActivity share;
		try {
			share = share();
		} finally {
			server.stop(0);
		}
		assertEquals(share.getString(R.string.massage_shared_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		assertTrue(share.isFinishing());

		ColorGrid grid = ColorGrid.inst();
		// The stored files carry the prefix 1: the painting must match the bitmap, the sketch must
		// match the undo buffer pixel for pixel, and 1.txt must hold both typed fields.
		assertTrue(stored("1-painting.png").sameAs(grid.mBitmap));
		int[] sketch = new int[grid.mWidth * grid.mHeight];
		stored("1-sketch.png").getPixels(sketch, 0, grid.mWidth, 0, 0, grid.mWidth, grid.mHeight);
		assertArrayEquals(grid.bufferPixels(), sketch);
		String text = new String(Files.readAllBytes(new File(folder.getRoot(), "1.txt").toPath()));
		assertTrue(text.contains("authorName: Vincent\ndescription: Sunflowers\n"));
	}

	Bitmap stored(String name) {
		return BitmapFactory.decodeFile(new File(folder.getRoot(), name).getPath());
	}

	@Test
	public void shareWithoutServerShowsErrorAndStays() throws Exception {
		// With no server started the request fails, so the screen shows the error and stays open
		// for another try.
		ShareActivity share = share();
		assertEquals(share.getString(R.string.massage_shared_error), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}
}
