// Plain stand-in for AMap's search SDK (AMap's servers; its jars carry Android-only native libraries).
// One straight leg of a DrivePath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

public class DriveStep {
	private final LatLonPoint from;
	private final LatLonPoint to;

	DriveStep(LatLonPoint from, LatLonPoint to) {
		this.from = from;
		this.to = to;
	}

	public List<LatLonPoint> getPolyline() {
		return Arrays.asList(from, to);
	}

	/** Great-circle length in metres. */
	public float getDistance() {
		double lat1 = Math.toRadians(from.getLatitude());
		double lat2 = Math.toRadians(to.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h))));
	}
}
