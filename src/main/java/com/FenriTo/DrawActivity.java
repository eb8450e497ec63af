/*
 * Lets the user finger-draw on an offscreen bitmap, with optional mirrored strokes and a width
 * that depends on finger speed. It then runs ColorGrid.compute on a worker thread and offers undo,
 * saving, sharing and loading of sketches. Touch events pass from onTouchEvent through
 * touch_start, touch_move and touch_up, which build Paths with the activity's single Paint and
 * commit them to the bitmap's canvas. Each lifted finger records its color and an undo step in
 * ColorGrid. Menu handling, the BACK key and picked images all act on the ColorGrid singleton,
 * whose computed, canUndo and loadedSketch flags decide which menu items are shown.
 */
package com.FenriTo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Drawing screen: strokes go into an offscreen bitmap shared with ColorGrid. Menu choices switch
 * between sketching and the computed FenriTo result.
 */
public class DrawActivity extends GraphicsActivity implements
		ColorPickerDialog.OnColorChangedListener {

	private MyView mView;
	private Paint mPaint;
	/**
	 * Built once in onCreate. The emboss and blur menu cases compare the paint's current filter to
	 * these exact objects by reference, so selecting the same entry twice turns the filter off
	 * again.
	 */
	private MaskFilter mEmboss;
	private MaskFilter mBlur;

	/**
	 * Made visible when a compute starts. It is hidden 8 seconds after the compute finishes, and
	 * also on any undo.
	 */
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the tracker model instance
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker
				.getInstance();
		// track a page view:
		tracker.trackPageView("/DrawActivity");

		// The drawing view fills the width. The ad view is added after it and aligned to the top,
		// so it is laid over the top of the drawing area.
		RelativeLayout layout = new RelativeLayout(this);

		mView = new MyView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE);

		layout.addView(mView, params);

		mAdView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout.LayoutParams paramsAdvert = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsAdvert.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		layout.addView(mAdView, paramsAdvert);

		setContentView(layout);

		// Strokes start red, one pixel wide, with round joins and caps. Anti-aliasing is off, so
		// stroke edges keep only the exact paint colors.
		mPaint = new Paint();
		mPaint.setAntiAlias(false);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(1);

		// Light comes from direction (1,1,1), with ambient 0.4, specular 6 and blur radius 3.5.
		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6,
				3.5f);

		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

		// This runs before the view's first onSizeChanged, which calls ColorGrid.inst(), because
		// layout happens only after onCreate returns. The paint is fully set up by this point.
		ColorGrid.init(mPaint);
	}

	/**
	 * Called by ColorPickerDialog. It changes only the shared paint, so the new color applies from
	 * the next stroke on.
	 */
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	public class MyView extends View {

		// possible symmetry settings
		public static final int SYMMETRY_FLAG_NO = 0;
		public static final int SYMMETRY_FLAG_HOR = 1;
		public static final int SYMMETRY_FLAG_VER = 2;

		/**
		 * Only one mirror mode is active at a time. A value other than HOR or VER draws no mirror
		 * path.
		 */
		private int symmetryFlag = SYMMETRY_FLAG_NO;

		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Path mPath;
		private Path mXPath;
		private Path mYPath;
		private Paint mBitmapPaint;

		public MyView(Context c) {
			super(c);

			mPath = new Path();
			mXPath = new Path();
			mYPath = new Path();

			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		public int getSymmetryFlag() {
			return symmetryFlag;
		}

		public void setSymmetryFlag(int keySymmetryFlag) {
			this.symmetryFlag = keySymmetryFlag;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A new blank bitmap is made on every size change, so a resize drops whatever was
			// drawn before. ColorGrid is pointed at the new bitmap and cleared.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);

			ColorGrid.inst().updateBitmap(mBitmap);
			ColorGrid.inst().clear();
		}

		/**
		 * Mirrors a y coordinate across the horizontal centre line: the result is height minus y.
		 * For example, with height 800, y = 100 gives 700.
		 */
		protected int getXSym(int y) {
			int xSym = 0;
			int h = (int) (mBitmap.getHeight() * 0.5);
			if (y <= h) {
				xSym = mBitmap.getHeight() - y;
			} else {
				xSym = mBitmap.getHeight() - y;
			}
			return xSym;
		}

		/**
		 * Mirrors an x coordinate across the vertical centre line: the result is width minus x.
		 * For example, with width 480, x = 100 gives 380.
		 */
		protected int getYSym(int x) {
			int ySym = 0;
			int h = (int) (mBitmap.getWidth() * 0.5);
			if (x <= h) {
				ySym = mBitmap.getWidth() - x;
			} else {
				ySym = mBitmap.getWidth() - x;
			}
			return ySym;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Paints a grey backdrop, then the committed bitmap, then the stroke still in
			// progress. The in-progress stroke exists only in the paths until touch_up draws it
			// into the bitmap.
			canvas.drawColor(0xFFAAAAAA);

			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
			if (getSymmetryFlag() == SYMMETRY_FLAG_HOR)
				canvas.drawPath(mXPath, mPaint);
			if (getSymmetryFlag() == SYMMETRY_FLAG_VER)
				canvas.drawPath(mYPath, mPaint);
		}

		private float mX, mY;
		private float mLen;

		/**
		 * A move must change x or y by at least this many pixels to extend the path. Smaller moves
		 * are skipped without updating mX and mY, so they add up until the threshold is crossed.
		 */
		private static final float TOUCH_TOLERANCE = 1;
		/**
		 * Stroke width now in use. It is set to 1 on ACTION_DOWN and changes by at most one step
		 * per move event.
		 */
		private int mCurrentWidth;

		/**
		 * Also called from touch_move in the middle of a stroke, to start a fresh segment at the
		 * last accepted point after the width changes. A mirror path starts at the mirrored point
		 * only when its symmetry mode is active.
		 */
		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			mLen = 0;

			if (getSymmetryFlag() == SYMMETRY_FLAG_HOR) {
				mXPath.reset();
				mXPath.moveTo(x, getXSym((int) y));
			}
			if (getSymmetryFlag() == SYMMETRY_FLAG_VER) {
				mYPath.reset();
				mYPath.moveTo(getYSym((int) x), y);
			}
		}

		private void touch_move(float x, float y) {
			// newLen is the squared distance from the last accepted point. It is not a length, so
			// the thresholds below compare against squared pixels.
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			float newLen = dx * dx + dy * dy;
			mLen = mLen + newLen;

			// Faster moves pick thinner targets. A newLen above 21 gives width 1; above 18, 2;
			// above 15, 3; above 12, 4; above 9, 5; above 6, 7; above 3, 9; any other positive
			// value gives 12. Zero movement keeps the target at 1. For example, dx = 2, dy = 0
			// gives newLen 4, which targets width 9.
			int newWidth = 1;
			if (newLen > (70 * 0.3)) {
				newWidth = 1;
			} else if (newLen > (60 * 0.3)) {
				newWidth = 2;
			} else if (newLen > (50 * 0.3)) {
				newWidth = 3;
			} else if (newLen > (40 * 0.3)) {
				newWidth = 4;
			} else if (newLen > (30 * 0.3)) {
				newWidth = 5;
			} else if (newLen > (20 * 0.3)) {
				newWidth = 7;
			} else if (newLen > (10 * 0.3)) {
				newWidth = 9;
			} else if (newLen > 0) {
				newWidth = 12;
			}
			// Width moves only one step toward the target per event. For example, going from 1
			// toward 9 gives 2 on this event, so jumps in thickness are spread over several
			// events.
			int newCurrentWidth = mCurrentWidth;
			if (mCurrentWidth > newWidth) {
				newCurrentWidth--;
			} else if (mCurrentWidth < newWidth) {
				newCurrentWidth++;
			}
			// A Path is drawn with a single stroke width. To change width, the current segment is
			// committed at the old width and a new segment starts at mX, mY with the new width.
			if (newCurrentWidth != mCurrentWidth) {
				touch_up();
				mCurrentWidth = newCurrentWidth;

				mPaint.setStrokeWidth(mCurrentWidth);
				touch_start(mX, mY);
			}

			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The previous point is used as the control point and the midpoint as the end
				// point, which smooths the stroke. Mirror paths apply the same curve to the
				// mirrored coordinates.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				if (getSymmetryFlag() == SYMMETRY_FLAG_HOR)
					mXPath.quadTo(mX, getXSym((int) mY), (x + mX) / 2,
							(getXSym((int) y) + getXSym((int) mY)) / 2);
				if (getSymmetryFlag() == SYMMETRY_FLAG_VER)
					mYPath.quadTo(getYSym((int) mX), mY,
							(getYSym((int) x) + getYSym((int) mX)) / 2, (y + mY) / 2);
				// The last point moves only when the tolerance is passed. touch_up and the next
				// quadTo both build on it.
				mX = x;
				mY = y;
			}
		}

		/**
		 * Ends the segment at the last accepted point and draws it into the bitmap. The path is
		 * then reset so onDraw no longer overlays it. Mirror paths are committed the same way when
		 * their mode is active.
		 */
		private void touch_up() {
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();

			if (getSymmetryFlag() == SYMMETRY_FLAG_HOR) {
				mXPath.lineTo(mX, getXSym((int) mY));
				mCanvas.drawPath(mXPath, mPaint);
				mXPath.reset();
			}
			if (getSymmetryFlag() == SYMMETRY_FLAG_VER) {
				mYPath.lineTo(getYSym((int) mX), mY);
				mCanvas.drawPath(mYPath, mPaint);
				mYPath.reset();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			// Other actions, such as cancel, are ignored. The method still returns true so that
			// move and up events keep arriving after the down.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCurrentWidth = 1;
				mPaint.setStrokeWidth(mCurrentWidth);

				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();

				// The color and undo state are recorded only after the stroke is in the bitmap.
				// ColorGrid's color count then includes this stroke when FenriTo checks it.
				ColorGrid.inst().mColorSet.add(mPaint.getColor());
				ColorGrid.inst().saveUndo();
				break;
			}
			return true;
		}
	}

	/**
	 * IDs must stay distinct, since the switch and findItem key on them. Their values do not
	 * follow menu order.
	 */
	private static final int COLOR_MENU_ID = Menu.FIRST;
	private static final int EMBOSS_MENU_ID = Menu.FIRST + 1;
	private static final int BLUR_MENU_ID = Menu.FIRST + 2;
	private static final int ERASE_MENU_ID = Menu.FIRST + 3;
	private static final int SRCATOP_MENU_ID = Menu.FIRST + 4;

	private static final int FENRITO_MENU_ID = Menu.FIRST + 5;
	private static final int SAVE_MENU_ID = Menu.FIRST + 6;
	private static final int SHARE_MENU_ID = Menu.FIRST + 8;
	private static final int UNDO_MENU_ID = Menu.FIRST + 9;
	private static final int CLEAR_MENU_ID = Menu.FIRST + 7;

	private static final int SAVE_OPEN_SKETCH_MENU_ID = Menu.FIRST + 11;
	private static final int OPEN_SKETCH_MENU_ID = Menu.FIRST + 12;
	private static final int SAVE_SKETCH_MENU_ID = Menu.FIRST + 13;

	private static final int SYMMETRY_MENU_ID = Menu.FIRST + 14;
	private static final int NO_SYMMETRY_MENU_ID = Menu.FIRST + 15;
	private static final int HOR_SYMMETRY_MENU_ID = Menu.FIRST + 16;
	private static final int VER_SYMMETRY_MENU_ID = Menu.FIRST + 17;

	private static final int SHARE_TO_PAINTUPNET_MENU_ID = Menu.FIRST + 18;
	private static final int SHARE_TO_OTHER_MENU_ID = Menu.FIRST + 19;

	private static final int VIEW_GALLERY_MENU_ID = Menu.FIRST + 10;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, COLOR_MENU_ID, 0, R.string.menu_edit).setIcon(
				android.R.drawable.ic_menu_edit);

		menu.add(0, FENRITO_MENU_ID, 0, R.string.menu_fenrito).setIcon(
				android.R.drawable.ic_menu_view);

		menu.add(0, ERASE_MENU_ID, 0, R.string.menu_eraser).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);

		menu.add(0, SAVE_MENU_ID, 0, R.string.menu_save).setIcon(
				android.R.drawable.ic_menu_save);

		// share
		SubMenu shareMenu = menu.addSubMenu(0, SHARE_MENU_ID, 0, R.string.menu_share)
				.setIcon(android.R.drawable.ic_menu_share);
		shareMenu.add(0, SHARE_TO_PAINTUPNET_MENU_ID, 0,
				R.string.menu_share_to_paintupnet);

		shareMenu.add(0, SHARE_TO_OTHER_MENU_ID, 0, R.string.menu_share_to_other);

		
		menu.add(0, VIEW_GALLERY_MENU_ID, 0, R.string.menu_view_gallery)
				.setIcon(android.R.drawable.ic_menu_gallery);

		menu.add(0, UNDO_MENU_ID, 0, R.string.menu_undo).setIcon(
				android.R.drawable.ic_menu_revert);

		menu.add(0, CLEAR_MENU_ID, 0, R.string.menu_clear).setIcon(
				android.R.drawable.ic_menu_delete);

		SubMenu saveOpenSketchMenu = menu.addSubMenu(0,
				SAVE_OPEN_SKETCH_MENU_ID, 0, R.string.menu_save_open_sketch)
				.setIcon(android.R.drawable.ic_menu_save);
		saveOpenSketchMenu.add(0, OPEN_SKETCH_MENU_ID, 0,
				R.string.menu_open_sketch);
		saveOpenSketchMenu.add(0, SAVE_SKETCH_MENU_ID, 0,
				R.string.menu_save_sketch);

		SubMenu symmetryMenu = menu.addSubMenu(0, SYMMETRY_MENU_ID, 0,
				R.string.menu_symmetry).setIcon(android.R.drawable.ic_menu_compass);
		symmetryMenu.add(0, NO_SYMMETRY_MENU_ID, 0,
				R.string.menu_no_symmetry);
		symmetryMenu.add(0, HOR_SYMMETRY_MENU_ID, 0,
				R.string.menu_hor_symmetry);
		symmetryMenu.add(0, VER_SYMMETRY_MENU_ID, 0,
				R.string.menu_ver_symmetry);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Before compute, the drawing tools and sketch save/open are shown. After compute, save
		// and share are shown. Undo appears whenever ColorGrid can undo, and clear only when
		// nothing is computed and undo is unavailable.
		menu.findItem(COLOR_MENU_ID).setVisible(!ColorGrid.inst().computed);
		menu.findItem(FENRITO_MENU_ID).setVisible(!ColorGrid.inst().computed);
		menu.findItem(ERASE_MENU_ID).setVisible(!ColorGrid.inst().computed);
		menu.findItem(CLEAR_MENU_ID).setVisible(
				!ColorGrid.inst().computed && !ColorGrid.inst().canUndo);
		menu.findItem(UNDO_MENU_ID).setVisible(ColorGrid.inst().canUndo);
		menu.findItem(SYMMETRY_MENU_ID).setVisible(!ColorGrid.inst().computed);

		menu.findItem(SAVE_MENU_ID).setVisible(ColorGrid.inst().computed);
		menu.findItem(SAVE_OPEN_SKETCH_MENU_ID).setVisible(
				!ColorGrid.inst().computed);
		menu.findItem(SHARE_MENU_ID).setVisible(ColorGrid.inst().computed);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean res = false;
	    // While undo is possible, BACK performs an undo, hides the ad and consumes the key.
	    // Otherwise it falls through to the default behavior.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {	    	
			if (ColorGrid.inst().canUndo) {
				// Perform button back event operation
				ColorGrid.inst().undo();
				if (mAdView.getVisibility() == View.VISIBLE) {
					mAdView.setVisibility(View.INVISIBLE);
				}
				mView.invalidate();
				res = true; // Not invoking the superclass implementation,
							// eating the BACK key
				
			} else {				
				res =  super.onKeyDown(keyCode, event);
			}
		} else {
			res =  super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Handle selection of a menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu selection resets the transfer mode, width and alpha, so eraser or SRC_ATOP
		// mode lasts only until the next menu choice. The mask filter is not reset.
		mPaint.setXfermode(null);
		mPaint.setStrokeWidth(1);		
		mPaint.setAlpha(0xFF);
		
		switch (item.getItemId()) {
		case COLOR_MENU_ID:
			// The picker starts at the current color and is offered the five most recently used
			// colors.
			new ColorPickerDialog(this, this, mPaint.getColor(),
					ColorGrid.inst().mColorSet.getLastUsedColors(5)).show();
			return true;

		case EMBOSS_MENU_ID:
			if (mPaint.getMaskFilter() != mEmboss) {
				mPaint.setMaskFilter(mEmboss);
			} else {
				mPaint.setMaskFilter(null);
			}
			return true;

		case BLUR_MENU_ID:
			if (mPaint.getMaskFilter() != mBlur) {
				mPaint.setMaskFilter(mBlur);
			} else {
				mPaint.setMaskFilter(null);
			}
			return true;

		case ERASE_MENU_ID:
			// CLEAR mode turns touched pixels in the bitmap fully transparent instead of painting
			// the current color.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setStrokeWidth(10);
			return true;

		case SRCATOP_MENU_ID:
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			mPaint.setAlpha(0x80);
			return true;

		case FENRITO_MENU_ID:

			// FenriTo needs at least two colors used in strokes, unless a sketch was loaded.
			if (!ColorGrid.inst().loadedSketch
					&& ColorGrid.inst().mColorSet.quntUsedColors() < 2) {
				// The FenriTo request is refused with a message, and no compute is started.
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.massage_need_more_colors, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return true;
			}
			if (mAdView.getVisibility() == View.INVISIBLE) {
				mAdView.setVisibility(View.VISIBLE);
			}
			AdRequest request = new AdRequest();
			request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator

			mAdView.loadAd(request);

			// The dialog blocks input while compute runs. compute runs on a separate thread so the
			// UI thread is not held up.
			final ProgressDialog dialogPaintingUp = ProgressDialog.show(this, "",
					"PaintingUp");
			(new Thread(new Runnable() {
				public void run() {

					ColorGrid.inst().compute();
					// Dismissing the dialog and invalidating the view must happen on the UI
					// thread, so they are posted back to it.
					DrawActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							dialogPaintingUp.dismiss();
							mView.invalidate();
														
							// The Handler is created on the UI thread, so the delayed hide also
							// runs there.
							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								public void run() { 
									if(mAdView.getVisibility() == View.VISIBLE) {
										mAdView.setVisibility(View.INVISIBLE);
									}
								}
							}, 8000);
							
							// Records how many distinct colors were used in the computed picture.
							GoogleAnalyticsTracker.getInstance().trackEvent(
									"Painting", 
									"FenriTo", 
									Integer.toString(ColorGrid.inst().mColorSet.quntUsedColors()) + " colors", 
									1);
						}
					});
				};
			})).start();
			return true;

		case SHARE_TO_PAINTUPNET_MENU_ID: {
            // Uses request code 0, which onActivityResult ignores.
            Intent myIntent = new Intent(this, ShareActivity.class);
            this.startActivityForResult(myIntent, 0);
            return true;
		}
		
		case SHARE_TO_OTHER_MENU_ID: {
			final Intent picMessageIntent = new Intent(Intent.ACTION_SEND);
			picMessageIntent.setType("image/png");
			// The picture is saved to the FenriTo folder first, and that file is what gets shared.
			String FileName = saveLocaly(1);
			// saveLocaly has already shown a failure toast, so nothing is shared.
			if (FileName == null) {
				return true;
			}
			File toBeDownloadedPic = new File(FileName);
			picMessageIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri
					.fromFile(toBeDownloadedPic));
			this.startActivity(Intent.createChooser(picMessageIntent,
					"Send your picture using:"));
			return true;
		}
		
		case SAVE_MENU_ID: {
			GoogleAnalyticsTracker.getInstance().trackEvent(
					"AfterPainting", 
					"Save", 
					"save", 
					1);
			
			// The computed picture goes to the FenriTo folder. The file path is shown in the
			// toast.
			String FileName = saveLocaly(1);			
			if (FileName == null) {
				return true;
			}
			Toast toast = Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.massage_file_saved) + '\n' + FileName,
						Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return true;
		}

		case SAVE_SKETCH_MENU_ID: {
			GoogleAnalyticsTracker.getInstance().trackEvent(
					"AfterPainting", 
					"SaveSketch", 
					"save", 
					1);
			
			
			// Sketches go to FenriTo/sketches, the folder that opening a sketch looks in.
			String FileName = saveLocaly(0);			
			if (FileName == null) {
				return true;
			}
			Toast toast = Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.massage_file_saved) + '\n' + FileName,
						Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
						
			return true;
		}

		case CLEAR_MENU_ID:
			// Clears the drawing through ColorGrid. The view is invalidated so the blank state is
			// shown.
			ColorGrid.inst().clear();
			mView.invalidate();
			return true;

		case NO_SYMMETRY_MENU_ID:
			// The symmetry choice is read on every touch step, so it takes effect from the next
			// stroke.
			mView.setSymmetryFlag(MyView.SYMMETRY_FLAG_NO);
			return true;

		case HOR_SYMMETRY_MENU_ID:
			mView.setSymmetryFlag(MyView.SYMMETRY_FLAG_HOR);
			return true;

		case VER_SYMMETRY_MENU_ID:
			mView.setSymmetryFlag(MyView.SYMMETRY_FLAG_VER);
			return true;

		case VIEW_GALLERY_MENU_ID: {
			GoogleAnalyticsTracker.getInstance().trackEvent(
					"AfterPainting", 
					"Gallery", 
					"open", 
					1);
			
			final Intent galleryIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://gallery.example"));
			startActivity(galleryIntent);
			return true;
		}

		case UNDO_MENU_ID: {
			// Does the same as BACK when undo is possible.
			ColorGrid.inst().undo();
			if (mAdView.getVisibility() == View.VISIBLE) {
				mAdView.setVisibility(View.INVISIBLE);
			}
			mView.invalidate();
			return true;
		}

		case OPEN_SKETCH_MENU_ID: {
						
			// Same value as getBucketId("/sdcard/FenriTo/sketches/"): the lowercased path's
			// hashCode as a string. It is passed as the bucketId query parameter on the media URI.
			String bucketId = Integer.toString("/sdcard/FenriTo/sketches".toLowerCase().hashCode());
		    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
		        .appendQueryParameter("bucketId", bucketId).build();

		    final Intent pickIntent = new Intent(Intent.ACTION_PICK, uri);

		    final Intent chooserIntent = Intent.createChooser(pickIntent, "Choose a Viewer");

		    // Request code 1 is the only one onActivityResult handles.
		    startActivityForResult(chooserIntent, 1);

		    return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Lowercases the folder, drops at most one trailing slash, and returns the hashCode as decimal
     * text. An empty string makes charAt(-1) throw StringIndexOutOfBoundsException.
     */
    public static String getBucketId(String folder) {
        folder = folder.toLowerCase();
        if (folder.charAt(folder.length() - 1) == '/') {
            folder = folder.substring(0, folder.length() - 1);
        }
        return String.valueOf(folder.hashCode());
    }

    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only files under a "/sketches" path are loaded. Their pixels are copied to the top-left
		// of ColorGrid's bitmap, as far as they fit in it.
		if (requestCode == 1) {
            // Cancelled picks do nothing and show no message.
            if (resultCode == Activity.RESULT_OK) {
                Uri data = intent.getData();

                String path = getSketchImagePath(data);
                // A missing path or a file that is no image is refused like one outside "/sketches".
                Bitmap img = path != null && path.contains("/sketches") ? BitmapFactory.decodeFile(path) : null;
                
                if(img != null) {
                	if (data != null) {				
                		// Copies the picked image into ColorGrid's bitmap, row by row, with the
                		// image's own width as stride. The region is clipped to both sizes: for
                		// example, a 600x900 image on a 480x800 bitmap copies its top-left 480x800
                		// pixels.
                		int buff[] = new int[img.getWidth() * img.getHeight()];
                		img.getPixels(buff, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
                		ColorGrid.inst().mBitmap.setPixels(buff, 0, img.getWidth(), 0, 0,
                				Math.min(img.getWidth(), ColorGrid.inst().mBitmap.getWidth()),
                				Math.min(img.getHeight(), ColorGrid.inst().mBitmap.getHeight()));
                		mView.invalidate();
                		// A loaded sketch cannot be undone, and it lets FenriTo run with fewer
                		// than two colors.
                		ColorGrid.inst().dropUndo();
                		ColorGrid.inst().loadedSketch = true;
                	}
                } else {
                	final Toast toast = Toast.makeText(getApplicationContext(),
                			getResources().getString(R.string.massage_select_right_sketch),
                		Toast.LENGTH_LONG);
                	toast.setGravity(Gravity.CENTER, 0, 0);
                	toast.show();
                }
           }
       }
	}

	/**
	 * Looks up the file path stored in the media DATA column for the given content URI. The cursor
	 * comes from managedQuery, so the activity manages it and it is not closed here. If the query
	 * returns no cursor, the result is null.
	 */
	private String getSketchImagePath(Uri contentUri) {
		String path = null;		
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    if (cursor != null) {
	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        path = cursor.getString(column_index);
	    }		
		return path;
	}
	
	/**
	 * saveTo 0 writes to FenriTo/sketches, any other value to FenriTo. The name is epoch seconds,
	 * e.g. 1300000000.png, so two saves within the same second use one name. On a write error a
	 * toast tells so and null is returned. PNG ignores the quality value 90.
	 */
	protected String saveLocaly(int saveTo) {
		// Uses the external storage root. Sketches go one level deeper, so saveTo 0 gives
		// .../FenriTo/sketches.
		String newFolder = Environment.getExternalStorageDirectory().toString() + "/FenriTo";
		if(saveTo == 0) {
			newFolder += "/sketches";
		}
		Date d = new Date();
		String fname = newFolder + File.separator + Long.toString(d.getTime() / 1000) + ".png";
		try {
			// create folder
			File myNewFolder = new File(newFolder);
			// The mkdirs result is not checked. A folder that already exists is fine, and a
			// failure to create it shows up as an exception when the file is opened.
			myNewFolder.mkdirs();

			// open file
			FileOutputStream out = new FileOutputStream(fname);
			// write to it
			boolean written = ColorGrid.inst().mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			// The stream is closed before the compress result is checked. A false result is turned
			// into an IOException so it gets the same toast and null return as other write errors.
			out.close();
			if (!written) {
				throw new IOException("PNG not written to " + fname);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.massage_file_not_saved, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return null;
		}
		// The new file is handed to MediaScannerWrapper with its path and PNG type, only after a
		// successful write.
		MediaScannerWrapper msw = new MediaScannerWrapper(this, fname, "image/png");
		msw.scan();
		
		return fname;
	}
}
