/*
 * Checks that a repeated color moves to the front rather than counting twice.
 */
package com.FenriTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColorSetTest {

	@Test
	public void lastUsedColorsAreDifferentNewestFirstAndAtMostN() {
		ColorSet colors = new ColorSet();
		colors.add(1);
		colors.add(2);
		colors.add(1);
		colors.add(3);
		assertEquals(3, colors.quntUsedColors());
		// After 1, 2, 1, 3 the order is 3, 1, 2.
		assertArrayEquals(new int[] { 3, 1 }, colors.getLastUsedColors(2));
		assertArrayEquals(new int[] { 3, 1, 2 }, colors.getLastUsedColors(5));
	}
}
