/*
 * Native int-array routine with two colors, loaded from mylibc.
 */
package com.FenriTo;

public class MyLibC {
	
	static { 
		System.loadLibrary("mylibc"); 
	}
	
	public static native int myfunc(int[] intArray, int color1, int color2);
}
