// Plain stand-in for AMap's map SDK (a renderer and AMap's servers; its jars carry Android-only native
// libraries). Nothing is drawn: it keeps what the app adds so tests can read it.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
	private final List<Polyline> map;
	private final PolylineOptions options;

	/** Made by AMap.addPolyline; map is the list of lines it keeps. */
	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public int getColor() {
		return options.getColor();
	}

	public float getWidth() {
		return options.getWidth();
	}

	public void remove() {
		map.remove(this);
	}
}
