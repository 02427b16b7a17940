// Stand-in for Umeng social: a picture attached to a share, given by address or as a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	final String url;
	final Bitmap bitmap;

	public UMImage(Context context, String url) {
		this.url = url;
		this.bitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.url = null;
		this.bitmap = bitmap;
	}

	@Override
	public String toString() {
		return url != null ? url : "bitmap";
	}
}
