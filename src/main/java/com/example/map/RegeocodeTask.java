package com.example.map;

import android.content.Context;

/**
 * Reverse-geocode task for LocationTask. LocationTask only builds it and sets itself as the
 * listener (whose reverse-geocode callback is empty); no code asks it for an address.
 */
public class RegeocodeTask {
	private Context mContext;
	private OnLocationGetListener mOnLocationGetListener;

	public RegeocodeTask(Context context) {
		mContext = context;
	}

	/**
	 * Only one listener is held. A later call replaces the earlier one, and null removes it.
	 */
	public void setOnLocationGetListener(OnLocationGetListener onGetLocationListener) {
		mOnLocationGetListener = onGetLocationListener;
	}
}
