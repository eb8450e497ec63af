/*
 * Opens the splash screen and checks its text, the tracker's first log entry and both ways to the
 * drawing screen.
 */
package com.FenriTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FenriToTest {

	@Test
	public void splashStartsTrackerAndButtonOrTapOpensDrawingScreen() {
		FenriTo splash = Robolectric.buildActivity(FenriTo.class).setup().get();
		assertEquals(splash.getString(R.string.splash__feel_like),
				((TextView) splash.findViewById(R.id.textView1)).getText().toString());
		// The tracker only logs, so its first entry under its tag shows that start was called when
		// the splash came up.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(0).msg.startsWith("start "));

		splash.findViewById(R.id.button_i_will_try).performClick();
		assertEquals(DrawActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Tapping this layout, not only the button, must also start the drawing screen.
		splash.findViewById(R.id.linearLayout4).performClick();
		assertEquals(DrawActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
