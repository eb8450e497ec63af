/*
 * Drives the drawing screen under Robolectric with touch events, menu selections, key events and
 * activity results, then checks the shared ColorGrid bitmap, toasts, started intents and saved
 * files. Helpers send strokes straight to the drawing view, find menu items by their text through
 * submenus, and run the main looper until a dialog closes. FenriTo needs two stroke colors unless
 * a sketch was loaded.
 */
package com.FenriTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawActivityTest {

	/**
	 * The paint starts as RED, as the first stroke of each test shows, and BLUE is also one of the
	 * picker's fixed colors.
	 */
	static final int RED = 0xFFFF0000;
	static final int BLUE = 0xFF0000FF;

	DrawActivity activity;
	ViewGroup layout;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(DrawActivity.class).setup().get();
		// The content view's first child holds the drawing view at index 0 and the ad at index 1.
		layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A slow stroke (2 px a move) along y, from x = 50 to 150. */
	void stroke(int y) {
		stroke(y, 2);
	}

	/**
	 * A down at x = 50, a move every step pixels, and an up at 150: step 2 gives 50 moves, step 10
	 * only 10.
	 */
	void stroke(int y, int step) {
		touch(MotionEvent.ACTION_DOWN, 50, y);
		for (int x = 50 + step; x <= 150; x += step) {
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, 150, y);
	}

	void touch(int action, float x, float y) {
		layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static int pixel(int x, int y) {
		// Reads the shared bitmap, so it sees whatever a stroke, compute, undo or load left there,
		// and a transparent pixel reads as 0.
		return ColorGrid.inst().mBitmap.getPixel(x, y);
	}

	/**
	 * Searches depth first by visible title, looking into each submenu, and returns null when no
	 * item matches.
	 */
	static MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				return item;
			}
			MenuItem subItem = item.hasSubMenu() ? item(item.getSubMenu(), title) : null;
			if (subItem != null) {
				return subItem;
			}
		}
		return null;
	}

	MenuItem item(int title) {
		// Uses the options menu Robolectric kept for the activity, matched against the string the
		// resource id names.
		return item(shadowOf(activity).getOptionsMenu(), activity.getString(title));
	}

	void select(int title) {
		activity.onOptionsItemSelected(item(title));
	}

	void back() {
		// Both down and up are sent, so the screen reacts whichever of the two it handles.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs the main looper until the latest dialog is gone. */
	static void waitForDialog() throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives up after 60 s of wall time, and each pass idles the main looper so posted work can
		// run.
		long deadline = System.currentTimeMillis() + 60000;
		while (dialog.isShowing() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(dialog.isShowing());
	}

	/** Red stroke at y = 100, blue at y = 300, then FenriTo. */
	void computeTwoColors() throws InterruptedException {
		stroke(100);
		// Sets the paint as the picker's listener would, so the second stroke adds a second color.
		activity.colorChanged(BLUE);
		stroke(300);
		select(R.string.menu_fenrito);
		waitForDialog();
	}

	@Test
	public void strokeDrawsPaintColorInBitmapWithWidthFollowingSpeed() {
		stroke(100);
		// A slow stroke is wider than one pixel: the pixel 3 below the line is painted too.
		assertEquals(RED, pixel(100, 100));
		assertEquals(RED, pixel(100, 103));
		// Index 100 * width + 100 is pixel (100, 100) in row order, so the stroke has already been
		// kept as the sketch.
		assertEquals(RED, ColorGrid.inst().bufferPixels()[100 * ColorGrid.inst().mWidth + 100]);
		assertEquals(1, ColorGrid.inst().mColorSet.quntUsedColors());

		// a fast stroke stays 1 px wide
		stroke(200, 10);
		assertEquals(RED, pixel(100, 200));
		// At step 10 the pixel 3 below the line stays transparent.
		assertEquals(0, pixel(100, 203));
	}

	@Test
	public void symmetryMirrorsStrokes() {
		int w = ColorGrid.inst().mWidth;
		int h = ColorGrid.inst().mHeight;
		// Horizontal symmetry mirrors y to h - y, so a stroke at y = 100 also paints row h - 100.
		select(R.string.menu_hor_symmetry);
		stroke(100);
		assertEquals(RED, pixel(100, h - 100));

		// Vertical symmetry replaces the horizontal one: x mirrors to w - x, and row h - 50 stays
		// empty.
		select(R.string.menu_ver_symmetry);
		stroke(50);
		assertEquals(RED, pixel(w - 100, 50));
		assertEquals(0, pixel(100, h - 50));

		select(R.string.menu_no_symmetry);
		stroke(150);
		assertEquals(0, pixel(100, h - 150));
		assertEquals(0, pixel(w - 100, 150));
	}

	@Test
	public void colorPickerOffersLastColorsAndSetsPaint() {
		stroke(100);
		select(R.string.menu_edit);
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker's content is one vertical layout whose last child is the row of last used
		// colors.
		ViewGroup lastColors = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup lastRow = (ViewGroup) lastColors.getChildAt(lastColors.getChildCount() - 1);
		assertEquals(1, lastRow.getChildCount());
		// Tags are boxed ints, so assertEquals compares them with RED by value.
		assertEquals(RED, lastRow.getChildAt(0).getTag());

		// BLUE is not among the last colors, so the fixed range holds the only view with that tag.
		picker.getWindow().getDecorView().findViewWithTag(BLUE).performClick();
		assertFalse(picker.isShowing());
		stroke(200);
		assertEquals(BLUE, pixel(100, 200));
		assertEquals(2, ColorGrid.inst().mColorSet.quntUsedColors());
	}

	@Test
	public void eraserClearsAndClearEmpties() {
		stroke(100);
		stroke(200);
		select(R.string.menu_eraser);
		// The eraser stroke retraces the first line and clears it, leaving the line at y = 200.
		stroke(100);
		assertEquals(0, pixel(100, 100));
		assertEquals(RED, pixel(100, 200));

		select(R.string.menu_clear);
		assertEquals(0, pixel(100, 200));
		assertEquals(0, ColorGrid.inst().mColorSet.quntUsedColors());
	}

	@Test
	public void fenritoNeedsTwoColors() {
		stroke(100);
		select(R.string.menu_fenrito);
		// With one color the screen only toasts: nothing is computed and the gap below the stroke
		// stays empty.
		assertEquals(activity.getString(R.string.massage_need_more_colors), ShadowToast.getTextOfLatestToast());
		assertFalse(ColorGrid.inst().computed);
		assertEquals(0, pixel(100, 200));
	}

	@Test
	public void fenritoBlendsBetweenStrokesAndHidesAdLater() throws InterruptedException {
		computeTwoColors();
		int[] pixels = new int[ColorGrid.inst().mWidth * ColorGrid.inst().mHeight];
		ColorGrid.inst().mBitmap.getPixels(pixels, 0, ColorGrid.inst().mWidth, 0, 0,
				ColorGrid.inst().mWidth, ColorGrid.inst().mHeight);
		for (int p : pixels) {
			// Every pixel is opaque after FenriTo, since each empty row or column is filled from
			// its neighbors.
			assertEquals(0xFF, Color.alpha(p));
		}
		// from red down to blue
		for (int y = 110; y < 290; y++) {
			assertTrue(Color.red(pixel(100, y)) >= Color.red(pixel(100, y + 1)));
			assertTrue(Color.blue(pixel(100, y)) <= Color.blue(pixel(100, y + 1)));
		}
		// Halfway, at y = 200, both channels are nonzero, so the fill is a blend and not a copy of
		// one side.
		assertTrue(Color.red(pixel(100, 200)) > 0 && Color.blue(pixel(100, 200)) > 0);

		View ad = layout.getChildAt(1);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The ad is still shown right after compute and hidden once 8 s of looper time have
		// passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	@Test
	public void undoAndBackBringSketchBackThenBackLeaves() throws InterruptedException {
		computeTwoColors();
		// a stroke on the painting is not part of the sketch
		stroke(200);
		select(R.string.menu_undo);
		// Undo restores the sketch kept before compute, so the stroke made on the painting is
		// gone.
		assertEquals(0, pixel(100, 200));
		assertEquals(RED, pixel(100, 100));

		select(R.string.menu_fenrito);
		waitForDialog();
		// Back on a computed painting acts as undo: the sketch returns and the screen stays open.
		back();
		assertEquals(0, pixel(100, 200));
		assertEquals(BLUE, pixel(100, 300));
		assertFalse(activity.isFinishing());

		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuShowsDrawingToolsBeforeComputeAndSaveShareUndoAfter() throws InterruptedException {
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Before compute the drawing tools are shown and the painting actions are hidden, and
		// after compute the two groups swap.
		activity.onPrepareOptionsMenu(menu);
		assertTrue(item(R.string.menu_edit).isVisible());
		assertTrue(item(R.string.menu_clear).isVisible());
		assertFalse(item(R.string.menu_save).isVisible());
		assertFalse(item(R.string.menu_share).isVisible());
		assertFalse(item(R.string.menu_undo).isVisible());

		computeTwoColors();
		activity.onPrepareOptionsMenu(menu);
		assertFalse(item(R.string.menu_edit).isVisible());
		assertFalse(item(R.string.menu_clear).isVisible());
		assertTrue(item(R.string.menu_save).isVisible());
		assertTrue(item(R.string.menu_share).isVisible());
		assertTrue(item(R.string.menu_undo).isVisible());
	}

	/** The one PNG that was saved in folder under external storage. */
	static File savedFile(String folder) {
		// Only files directly in the folder are listed, so the sketches subfolder does not count
		// for FenriTo itself.
		File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles(
				(dir, name) -> name.endsWith(".png"));
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("\\d{10}\\.png"));
		return files[0];
	}

	void assertSavedAndScanned(String folder) {
		File file = savedFile(folder);
		assertEquals(activity.getString(R.string.massage_file_saved) + "\n" + file,
				ShadowToast.getTextOfLatestToast());
		// Decoding the PNG must give back the exact pixels of the bitmap, and the media scanner
		// must have been given that path.
		assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(ColorGrid.inst().mBitmap));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
	}

	@Test
	public void saveSketchAndSavePaintingWritePngsAndScanThem() throws InterruptedException {
		stroke(100);
		select(R.string.menu_save_sketch);
		// A sketch goes into the sketches subfolder, and after compute the painting goes into the
		// FenriTo folder itself.
		assertSavedAndScanned("FenriTo/sketches");

		computeTwoColors();
		select(R.string.menu_save);
		assertSavedAndScanned("FenriTo");
	}

	/** The media store's answer: one row whose _data is path. */
	public static class MediaProvider extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query answers with the one row, whatever its arguments, so the picked uri resolves
		 * to path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void openSketchLoadsOnlyFromSketchesFolder() throws InterruptedException {
		stroke(100);
		select(R.string.menu_save_sketch);
		String sketch = savedFile("FenriTo/sketches").getPath();
		select(R.string.menu_clear);

		select(R.string.menu_open_sketch);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Open sketch asks for a result with request code 1, which onActivityResult is later
		// called with.
		assertEquals(1, started.requestCode);
		// a picker for the external images, not this screen again
		Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertNull(pick.getComponent());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), pick.getData().getPath());
		// The provider is registered under the media store's authority before any result arrives,
		// so the screen's lookup reaches it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		MediaProvider.path = "/elsewhere/1300000000.png";
		activity.onActivityResult(1, Activity.RESULT_OK, picked);
		// A file outside FenriTo/sketches is refused with a toast, and the bitmap stays empty.
		assertEquals(activity.getString(R.string.massage_select_right_sketch), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pixel(100, 100));

		MediaProvider.path = sketch;
		activity.onActivityResult(1, Activity.RESULT_OK, picked);
		assertEquals(RED, pixel(100, 100));
		assertFalse(ColorGrid.inst().canUndo);

		// one color is enough for a loaded sketch
		select(R.string.menu_fenrito);
		waitForDialog();
		// With only red to fill from, the gap at y = 200 becomes red.
		assertEquals(RED, pixel(100, 200));
	}

	@Test
	public void openSketchRefusesMissingOrBrokenFileAndLoadsWhatFitsOfLargeOne() throws IOException {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		File sketches = new File(Environment.getExternalStorageDirectory(), "FenriTo/sketches");
		sketches.mkdirs();
		File broken = new File(sketches, "1300000000.png");
		broken.createNewFile();
		// A null path and an empty file are each refused, giving two toasts with the same text.
		for (String path : new String[] { null, broken.getPath() }) {
			MediaProvider.path = path;
			activity.onActivityResult(1, Activity.RESULT_OK, picked);
		}
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.massage_select_right_sketch), ShadowToast.getTextOfLatestToast());

		int w = ColorGrid.inst().mWidth;
		int h = ColorGrid.inst().mHeight;
		// The red image is 10 px larger each way, and the last pixel in bounds, (w - 1, h - 1),
		// must still be red after loading.
		Bitmap large = Bitmap.createBitmap(w + 10, h + 10, Bitmap.Config.ARGB_8888);
		large.eraseColor(RED);
		File sketch = new File(sketches, "1300000001.png");
		try (FileOutputStream out = new FileOutputStream(sketch)) {
			large.compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		MediaProvider.path = sketch.getPath();
		activity.onActivityResult(1, Activity.RESULT_OK, picked);
		assertEquals(RED, pixel(w - 1, h - 1));
		assertTrue(ColorGrid.inst().loadedSketch);
	}

	@Test
	public void saveFailureIsShownAndNothingIsScannedOrShared() throws IOException, InterruptedException {
		// a file where the FenriTo folder should be
		Environment.getExternalStorageDirectory().mkdirs();
		// A plain file named FenriTo stops the folder from being created, so saving the painting
		// fails.
		new File(Environment.getExternalStorageDirectory(), "FenriTo").createNewFile();
		computeTwoColors();
		select(R.string.menu_save);
		assertEquals(activity.getString(R.string.massage_file_not_saved), ShadowToast.getTextOfLatestToast());
		select(R.string.menu_share_to_other);
		// Since the save fails, sharing to another app starts no chooser and nothing is scanned.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}

	@Test
	public void shareToOtherSendsSavedPainting() throws InterruptedException {
		computeTwoColors();
		select(R.string.menu_share_to_other);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The sent stream is the file uri of the one painting saved in FenriTo.
		assertEquals(Uri.fromFile(savedFile("FenriTo")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void viewGalleryOpensGalleryAddress() {
		select(R.string.menu_view_gallery);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://gallery.example", view.getDataString());
	}
}
