/*
 * Stand-in for the ad library's banner (the ad network can't be had here). A plain View that is
 * empty until loadAd, then takes the banner's size and shows a gray placeholder. It fetches
 * nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private AdSize mAdSize;
	private AdRequest mRequest;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdSize = adSize;
	}

	public void loadAd(AdRequest request) {
		mRequest = request;
		setBackgroundColor(0xFF808080);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		if (mRequest == null) {
			setMeasuredDimension(0, 0);
		} else {
			setMeasuredDimension((int) (mAdSize.mWidth * density), (int) (mAdSize.mHeight * density));
		}
	}
}
