/*
 * Converts the search library's LatLonPoint values to map LatLng and draws one DrivePath on an
 * AMap. addToMap builds a polyline from the start point, through every point of every step in
 * order, to the end point. It also adds markers and records them in a list; removeFromMap removes
 * that line and all recorded markers. setView and the visibility setters only change fields, so
 * they must be called before addToMap to have any effect. zoomToSpan fits the camera to the same
 * points and does not need addToMap first.
 */
package com.example.widgets;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one driving path on an AMap: a line through the path's points, start and end markers,
 * and optionally a marker at each step ("node") and at each through point.
 */
public class MyDrivingRouteOverlay {
	private final Context context;
	private final AMap aMap;
	private final DrivePath drivePath;
	private final LatLng startPoint;
	private final LatLng endPoint;
	/**
	 * Held as given and may be null; when it is null, no through-point markers are drawn.
	 */
	private final List<LatLonPoint> throughPoints;

	private int color = Color.BLUE;
	private float width = 10;
	private boolean nodeIconVisible = true;
	private boolean throughPointIconVisible = true;

	/**
	 * Null until addToMap runs, and null again after removeFromMap.
	 */
	private Polyline polyline;
	private final List<Marker> markers = new ArrayList<Marker>();

	public MyDrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start,
			LatLonPoint target, List<LatLonPoint> throughPoints) {
		this.context = context;
		this.aMap = aMap;
		this.drivePath = path;
		this.startPoint = toLatLng(start);
		this.endPoint = toLatLng(target);
		this.throughPoints = throughPoints;
	}

	/** Colour and width of the route line. */
	public void setView(int color, int width) {
		this.color = color;
		// The int width is stored as a float, the type PolylineOptions takes.
		this.width = width;
	}

	public void setNodeIconVisibility(boolean visible) {
		this.nodeIconVisible = visible;
	}

	public void setThroughPointIconVisibility(boolean visible) {
		this.throughPointIconVisible = visible;
	}

	/** Removes the line and markers this overlay added. */
	public void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			// Clearing the field here and the list below makes a second removeFromMap do nothing.
			polyline = null;
		}
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	public void addToMap() {
		PolylineOptions options = new PolylineOptions().color(color).width(width);
		options.add(startPoint);
		for (DriveStep step : drivePath.getSteps()) {
			for (LatLonPoint p : step.getPolyline()) {
				options.add(toLatLng(p));
			}
		}
		options.add(endPoint);
		polyline = aMap.addPolyline(options);

		markers.add(aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")));
		markers.add(aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")));
		if (nodeIconVisible) {
			for (DriveStep step : drivePath.getSteps()) {
				List<LatLonPoint> line = step.getPolyline();
				// A step with an empty polyline gets no node marker; otherwise the marker goes at
				// the step's first point.
				if (!line.isEmpty()) {
					markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(line.get(0)))));
				}
			}
		}
		if (throughPointIconVisible && throughPoints != null) {
			for (LatLonPoint p : throughPoints) {
				markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(p)).title("途经点")));
			}
		}
	}

	/** Moves the camera so that the whole route is in view. */
	public void zoomToSpan() {
		LatLngBounds.Builder b = LatLngBounds.builder();
		b.include(startPoint);
		b.include(endPoint);
		for (DriveStep step : drivePath.getSteps()) {
			for (LatLonPoint p : step.getPolyline()) {
				b.include(toLatLng(p));
			}
		}
		// The 50 is the padding in pixels kept between the route's bounds and the map's edges.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
