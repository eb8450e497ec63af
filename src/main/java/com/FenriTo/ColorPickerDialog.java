package com.FenriTo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Offers a range of colors and the last used ones. A tap on a color hands it to the listener and
 * closes the dialog. Each color field carries its color as tag.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	// the range offered: two rows of hues, one of grays from black to white
	private static final int[] COLORS = {
		0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF80FF00, 0xFF00FF00, 0xFF00FF80,
		0xFF00FFFF, 0xFF0080FF, 0xFF0000FF, 0xFF8000FF, 0xFFFF00FF, 0xFFFF0080,
		0xFF000000, 0xFF404040, 0xFF808080, 0xFFA0A0A0, 0xFFD0D0D0, 0xFFFFFFFF };
	private static final int ROW_LENGTH = 6;

	private OnColorChangedListener mListener;
	private int mInitialColor;
	private int[] mLastColors;

	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int initialColor, int[] lastColors) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
		mLastColors = lastColors;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pick_a_color);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		// the current color, across the top
		View current = new View(getContext());
		current.setBackgroundColor(mInitialColor);
		layout.addView(current, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, swatchSize()));

		for (int i = 0; i < COLORS.length; i += ROW_LENGTH) {
			layout.addView(colorRow(COLORS, i, ROW_LENGTH));
		}

		TextView lastLabel = new TextView(getContext());
		lastLabel.setText(R.string.last_colors);
		layout.addView(lastLabel);
		layout.addView(colorRow(mLastColors, 0, mLastColors.length));

		setContentView(layout);
	}

	private int swatchSize() {
		return (int) (40 * getContext().getResources().getDisplayMetrics().density);
	}

	private LinearLayout colorRow(int[] colors, int from, int count) {
		LinearLayout row = new LinearLayout(getContext());
		for (int i = from; i < from + count; i++) {
			final int color = colors[i];
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setTag(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.colorChanged(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize(), swatchSize());
			params.setMargins(2, 2, 2, 2);
			row.addView(swatch, params);
		}
		return row;
	}
}
