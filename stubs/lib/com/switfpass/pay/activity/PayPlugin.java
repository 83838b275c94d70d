// Plain stand-in for SwiftPass's PayPlugin (a payment SDK; no money moves here). The app reads no
// result from it, so unifiedAppPay only records the request: nothing is paid.
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
	private static volatile RequestMsg lastRequest;

	public static void unifiedAppPay(Activity activity, RequestMsg msg) {
		lastRequest = msg;
	}

	/** For tests: the last request handed to unifiedAppPay, or null. */
	public static RequestMsg getLastRequest() {
		return lastRequest;
	}
}
