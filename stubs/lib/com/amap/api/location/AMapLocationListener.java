// Plain stand-in for AMap's location SDK (a device and AMap's servers; its jars carry Android-only
// native libraries).
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
