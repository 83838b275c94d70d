/*
 * Wraps android.util.Log so that output appears only while the static isTest flag is true. It also
 * keeps a static slot for an Activity reference.
 */
package com.example.utils;

import android.app.Activity;
import android.util.Log;

public class UtilsLog {
	//是否是测试环境
	public static boolean isTest = true;
	
	/**
	 * The tag used by the one-argument d.
	 */
	public static String TAG = "tag";
	/**
	 * 页面间传递参数Activity
	 */
	public static Activity updateCaller = null;
	
	public static void e(String tag, String msg){
		if(isTest){
			Log.e(tag, msg);
		}
	}
	public static void i(String tag, String msg){
		if(isTest){
			Log.i(tag, msg);
		}
	}
	public static void d(String tag, String msg){
		if(isTest){
			Log.d(tag, msg);
		}
	}
	public static void d(String outprint){
		if(isTest){
			Log.d(TAG, outprint);
		}
	}
	public static void w(String tag,String msg){
		if(isTest){
			Log.w(tag, msg);
		}
	}
	public static void w(String tag,Throwable t){
		if(isTest){
			Log.w(tag, t);
		}
	}
	public static void w(String tag,String msg,Throwable t){
		if(isTest){
			Log.w(tag, msg, t);
		}
	}
	/**
	 * @Title: log
	 * @Description: 输出调用处的类名、行号和方法名
	 * @param tag
	 * @param msg
	 */
	public static void log(String tag,String msg) {
	    // trace[0] is this method, so trace[1] names the caller whose class, line and method are
	    // printed. The Throwable is built even when isTest is false.
	    StackTraceElement[] trace = (new Throwable()).getStackTrace();
	    if(isTest){
	    	StackTraceElement lastTrace = trace[1];
	    	Log.e(tag,String.format("======[%s][%s][%s]=====%s" ,lastTrace.getClassName(), lastTrace.getLineNumber() ,lastTrace.getMethodName(), msg));
	    }
	  }
	
}
