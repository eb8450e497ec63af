package com.FenriTo;

import java.util.LinkedList;

/**
 * The different colors used in strokes, the most recently used first.
 */
public class ColorSet {

	private LinkedList<Integer> mColors = new LinkedList<Integer>();

	/**
	 * Records a stroke's color. A color used before moves to the front.
	 */
	public void add(int color) {
		mColors.remove(Integer.valueOf(color));
		mColors.addFirst(color);
	}

	public int quntUsedColors() {
		return mColors.size();
	}

	/**
	 * Returns at most n colors, the newest first.
	 */
	public int[] getLastUsedColors(int n) {
		int[] last = new int[Math.min(n, mColors.size())];
		for (int i = 0; i < last.length; i++) {
			last[i] = mColors.get(i);
		}
		return last;
	}

	public void clear() {
		mColors.clear();
	}
}
