// Plain stand-in for AMap's map SDK (a renderer and AMap's servers; its jars carry Android-only native
// libraries). Nothing is drawn: it keeps what the app adds so tests can read it.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding);
	}
}
