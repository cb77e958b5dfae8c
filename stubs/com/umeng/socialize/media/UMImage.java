// Stand-in for Umeng's shared image.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {
	private Bitmap mBitmap;

	public UMImage(Context context, Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public String toString() {
		return "image " + mBitmap;
	}
}
