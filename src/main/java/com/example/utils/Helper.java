/*
 * Provides a network availability check and a click throttle shared across the whole process.
 */
package com.example.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Helper {
	
	public static final long INTERVAL = 1000;
    private static long lastClickTime = 0;

    public static boolean checkConnection(Context ctx){
    	 ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo info = conn.getActiveNetworkInfo();
         // With no active network the result is false; otherwise the network's own availability
         // flag decides.
         if(info != null){
        	 return info.isAvailable(); 
         }        
         return false;
    }
    
    /**
     * 防止按钮连点
     * @return
     */
    public static boolean filter(){
    	boolean ret = false;
        long time = System.currentTimeMillis();
        // A call within 1000 ms of the last accepted one returns true and leaves lastClickTime
        // unchanged. So with calls at t, t+500 and t+1200, only the second is rejected. Every
        // caller shares this timestamp.
        if ( time - lastClickTime < INTERVAL) {  
            ret = true; 
        }else{
        	lastClickTime = time;  
        }      
        return ret;
    }
}
