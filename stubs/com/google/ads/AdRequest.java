/*
 * Stand-in for the ad library's ad request (the ad network can't be had here). It only keeps the
 * test devices it is given.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	final Set<String> mTestDevices = new HashSet<String>();

	public void addTestDevice(String device) {
		mTestDevices.add(device);
	}
}
