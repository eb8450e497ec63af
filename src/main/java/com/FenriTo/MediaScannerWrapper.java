package com.FenriTo;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands one saved file to the platform's media scanner, so the gallery and the sketch picker find
 * it.
 */
public class MediaScannerWrapper {

	private Context mContext;
	private String mPath;
	private String mMimeType;

	public MediaScannerWrapper(Context ctx, String filePath, String mime) {
		mContext = ctx;
		mPath = filePath;
		mMimeType = mime;
	}

	public void scan() {
		MediaScannerConnection.scanFile(mContext, new String[] { mPath },
				new String[] { mMimeType }, null);
	}
}
