// Plain stand-in for AMap's search SDK (AMap's servers; its jars carry Android-only native libraries).
// A path of straight legs from the start through the passed-by points to the target.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
	private final List<DriveStep> steps;

	DrivePath(List<DriveStep> steps) {
		this.steps = steps;
	}

	public List<DriveStep> getSteps() {
		return steps;
	}

	/** Sum of the legs, in metres. */
	public float getDistance() {
		float sum = 0;
		for (DriveStep s : steps) {
			sum += s.getDistance();
		}
		return sum;
	}
}
