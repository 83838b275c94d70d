// Plain stand-in for AMap's map SDK (a renderer and AMap's servers; its jars carry Android-only native
// libraries). Nothing is drawn: it keeps what the app adds so tests can read it.
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	/** A renderer would place the zoom buttons here. */
	public void setZoomPosition(int position) {
	}
}
