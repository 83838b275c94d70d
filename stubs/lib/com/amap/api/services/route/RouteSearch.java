// Plain stand-in for AMap's search SDK (AMap's servers; its jars carry Android-only native libraries).
// calculateDriveRouteAsyn answers on the main looper with one path through the given points
// (code 1000), or code 1901 (invalid parameter) when a point is missing.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	/** mode, avoid areas and avoid road only steer a real search; the answer is straight legs. */
	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;
		private final List<LatLonPoint> passedBy;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedBy = passedByPoints == null ? null : new ArrayList<LatLonPoint>(passedByPoints);
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}

		public List<LatLonPoint> getPassedByPoints() {
			return passedBy;
		}
	}

	/**
	 * The context is not used, so no API key or network is needed here, whereas AMap's RouteSearch
	 * uses the context to read its key from the app manifest and to reach its servers.
	 */
	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				FromAndTo ft = query.getFromAndTo();
				List<LatLonPoint> points = new ArrayList<LatLonPoint>();
				if (ft != null) {
					points.add(ft.getFrom());
					if (query.getPassedByPoints() != null) {
						points.addAll(query.getPassedByPoints());
					}
					points.add(ft.getTo());
				}
				if (points.isEmpty() || points.contains(null)) {
					listener.onDriveRouteSearched(null, 1901);
					return;
				}
				List<DriveStep> steps = new ArrayList<DriveStep>();
				for (int i = 1; i < points.size(); i++) {
					steps.add(new DriveStep(points.get(i - 1), points.get(i)));
				}
				DrivePath path = new DrivePath(steps);
				listener.onDriveRouteSearched(new DriveRouteResult(query, Collections.singletonList(path)), 1000);
			}
		});
	}
}
