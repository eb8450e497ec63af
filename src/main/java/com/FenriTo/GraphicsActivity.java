package com.FenriTo;

import android.app.Activity;

/**
 * Base class of the drawing screen. It adds nothing to Activity yet.
 */
public class GraphicsActivity extends Activity {
}
