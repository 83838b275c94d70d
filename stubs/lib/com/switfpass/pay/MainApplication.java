// Plain stand-in for SwiftPass's MainApplication (a payment SDK): only the trade type constant.
package com.switfpass.pay;

public class MainApplication {
	public static final String WX_APP_TYPE = "pay.weixin.app";
}
