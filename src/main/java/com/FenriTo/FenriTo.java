package com.FenriTo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class FenriTo extends Activity {

	public static final String PREFS_NAME = "FenriToPrefsFile";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the tracker
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

		// start the tracker with a dispatch period of 600 seconds
		tracker.start("UA-XXXXXXX-X", 600, this);
		// track a page view:
		tracker.trackPageView("/FenriToActivity");

		setContentView(R.layout.splash);

		// Get handle on the Button
		final Button buttonIWillTry = (Button) findViewById(R.id.button_i_will_try);

		// Attach an action listener on the button
		buttonIWillTry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Create an intent to start the drawing window
				Intent inte = new Intent();

				// Set the class name we want to start
				inte.setClass(FenriTo.this, DrawActivity.class);

				// Start the activity
				startActivity(inte);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop the tracker when it is no longer needed
		GoogleAnalyticsTracker.getInstance().stop();
	}

	/**
	 * Launches the drawing screen like the button listener. The View parameter matches an onClick
	 * handler signature.
	 */
	public void iWillTry(View v) {
		// Create an intent to start the drawing window
		Intent inte = new Intent();

		// Set the class name we want to start
		inte.setClass(this, DrawActivity.class);

		// Start the activity
		startActivity(inte);
	}
}
