// Plain stand-in for AMap's location SDK (a device and AMap's servers; its jars carry Android-only
// native libraries). startLocation answers once, posted on the main looper, from the device's last
// known location (gps, then network, then fused, then passive) with city and address from
// android.location.Geocoder; error code 12 without location permission, 13 without any fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
	private static final String[] PROVIDERS = { "gps", "network", "fused", "passive" };

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;

	private final Runnable answer = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		main.removeCallbacks(answer);
		main.post(answer);
	}

	public void stopLocation() {
		main.removeCallbacks(answer);
	}

	@SuppressWarnings("deprecation")
	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			for (int i = 0; fix == null && i < PROVIDERS.length; i++) {
				fix = manager.getLastKnownLocation(PROVIDERS[i]);
			}
		} catch (SecurityException e) {
			return new AMapLocation(12, "缺少定位权限: " + e.getMessage());
		}
		if (fix == null) {
			return new AMapLocation(13, "定位失败: 没有可用的位置");
		}
		String city = "";
		String address = "";
		if (option.isNeedAddress()) {
			try {
				List<Address> found = new Geocoder(context, Locale.getDefault())
						.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					if (a.getLocality() != null) {
						city = a.getLocality();
					}
					if (a.getMaxAddressLineIndex() >= 0) {
						address = a.getAddressLine(0);
					}
				}
			} catch (IOException e) {
				// no address: the fix is returned without one, as the SDK does
			}
		}
		return new AMapLocation(fix, city, address);
	}
}
