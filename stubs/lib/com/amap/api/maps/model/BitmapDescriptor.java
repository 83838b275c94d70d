// Plain stand-in for AMap's map SDK (a renderer and AMap's servers; its jars carry Android-only native
// libraries). Nothing is drawn: it keeps what the app adds so tests can read it.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
