// Plain stand-in for AMap's search SDK (AMap's servers; its jars carry Android-only native libraries).
// Only the drive search is answered; this result type is never made.
package com.amap.api.services.route;

public class WalkRouteResult {
	private WalkRouteResult() {
	}
}
