/*
 * Checks the blend helper alone, then compute on a 7 by 2 bitmap, under Robolectric so real Bitmap
 * calls run.
 */
package com.FenriTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorGridTest {

	// each of A, R, G, B in 5 even steps from 0x5000FF0A to 0xF0FF003C
	static final int[] BLEND = { Color.argb(112, 51, 204, 20), Color.argb(144, 102, 153, 30),
			Color.argb(176, 153, 102, 40), Color.argb(208, 204, 51, 50) };

	@Test
	public void myfuncFillsTheRunWithTheEvenBlendAndCountsIt() {
		int[] run = new int[4];
		// Alpha runs 80 to 240 in steps of 32, and only the four inner values land in the run.
		assertEquals(4, MyLibC.myfunc(run, 0x5000FF0A, 0xF0FF003C));
		assertArrayEquals(BLEND, run);
	}

	@Test
	public void computeBlendsRowRunsFillsEdgesThenEmptyRowsByColumn() {
		ColorGrid.init(new Paint());
		ColorGrid grid = ColorGrid.inst();
		grid.updateBitmap(Bitmap.createBitmap(7, 2, Bitmap.Config.ARGB_8888));
		grid.mBitmap.setPixel(1, 0, 0xFF00FF0A);
		grid.mBitmap.setPixel(6, 0, 0xFFFF003C);
		// Row 0 gets x = 0 from the color at x = 1 and x = 2 to 5 as an opaque blend, and the
		// empty row 1 is then filled down its columns from row 0.
		grid.compute();

		int[] row = new int[7];
		for (int y = 0; y < 2; y++) {
			grid.mBitmap.getPixels(row, 0, 7, 0, y, 7, 1);
			assertEquals(0xFF00FF0A, row[0]);
			for (int i = 0; i < 4; i++) {
				assertEquals(BLEND[i] | 0xFF000000, row[2 + i]);
			}
		}
	}
}
