package com.FenriTo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The picture that the drawing screen, its view and the share screen share: MyView's offscreen
 * bitmap, the sketch kept for undo and the colors used. compute turns the sketch into a painting.
 */
public class ColorGrid {

	private static ColorGrid sInstance;

	public Bitmap mBitmap;
	public int mWidth;
	public int mHeight;

	public ColorSet mColorSet = new ColorSet();

	// true while the computed painting is shown
	public boolean computed;
	// true while the computed painting can go back to its sketch
	public boolean canUndo;
	// true after a sketch was opened; FenriTo then runs with one color
	public boolean loadedSketch;

	// the sketch: mWidth * mHeight pixels in rows of mWidth
	private int[] mUndoPixels;

	/**
	 * Starts a new picture for a new drawing screen. Nothing of the paint is kept yet.
	 */
	public static void init(Paint paint) {
		sInstance = new ColorGrid();
	}

	public static ColorGrid inst() {
		return sInstance;
	}

	public void updateBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
		mUndoPixels = new int[mWidth * mHeight];
	}

	/**
	 * Keeps the bitmap's pixels as the sketch. While a computed painting is shown the sketch stays.
	 */
	public void saveUndo() {
		if (!computed) {
			mBitmap.getPixels(mUndoPixels, 0, mWidth, 0, 0, mWidth, mHeight);
		}
	}

	public int[] bufferPixels() {
		return mUndoPixels;
	}

	/**
	 * Puts the sketch back in place of the computed painting.
	 */
	public void undo() {
		mBitmap.setPixels(mUndoPixels, 0, mWidth, 0, 0, mWidth, mHeight);
		computed = false;
		canUndo = false;
	}

	/**
	 * The picture now in the bitmap becomes the sketch, with nothing to undo.
	 */
	public void dropUndo() {
		computed = false;
		canUndo = false;
		saveUndo();
	}

	public void clear() {
		mBitmap.eraseColor(Color.TRANSPARENT);
		mUndoPixels = new int[mWidth * mHeight];
		mColorSet.clear();
		computed = false;
		canUndo = false;
		loadedSketch = false;
	}

	/**
	 * Fills the empty (transparent) pixels between the strokes: first each row, then each column
	 * for the rows that no stroke crossed. The sketch stays for undo.
	 */
	public void compute() {
		int[] pixels = new int[mWidth * mHeight];
		mBitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		for (int y = 0; y < mHeight; y++) {
			fillGaps(pixels, y * mWidth, 1, mWidth);
		}
		for (int x = 0; x < mWidth; x++) {
			fillGaps(pixels, x, mWidth, mHeight);
		}
		mBitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		computed = true;
		canUndo = true;
	}

	/**
	 * Fills each run of empty pixels of one line, that is count pixels from first on, step apart,
	 * with the blend of the colors on its two sides, or with the one color beside it at the
	 * line's start or end. A line with no color stays empty.
	 */
	private static void fillGaps(int[] pixels, int first, int step, int count) {
		int i = 0;
		while (i < count) {
			if (Color.alpha(pixels[first + i * step]) != 0) {
				i++;
				continue;
			}
			int start = i;
			while (i < count && Color.alpha(pixels[first + i * step]) == 0) {
				i++;
			}
			if (start == 0 && i == count) {
				return;
			}
			int color1 = start > 0 ? pixels[first + (start - 1) * step] : pixels[first + i * step];
			int color2 = i < count ? pixels[first + i * step] : color1;
			int[] run = new int[i - start];
			MyLibC.myfunc(run, color1, color2);
			for (int k = 0; k < run.length; k++) {
				pixels[first + (start + k) * step] = run[k];
			}
		}
	}
}
