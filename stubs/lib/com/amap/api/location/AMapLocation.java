// Plain stand-in for AMap's location SDK (a device and AMap's servers; its jars carry Android-only
// native libraries). A fix (errorCode 0) with its city and address, or an error code and text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo;
	private final String city;
	private final String address;

	/** A fix. */
	AMapLocation(Location fix, String city, String address) {
		super(fix);
		this.errorCode = 0;
		this.errorInfo = "success";
		this.city = city;
		this.address = address;
	}

	/** No fix. */
	AMapLocation(int errorCode, String errorInfo) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.city = "";
		this.address = "";
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getLocationDetail() {
		return errorCode == 0 ? getProvider() : errorInfo;
	}
}
