/*
 * Stand-in for the ad library's ad request (the ad network can't be had here). With no network
 * there is nothing to ask for, test devices included.
 */
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addTestDevice(String device) {
	}
}
