/*
 * Routes the app's first screen: the ISFIRSTLOGIN preference, defaulting to "0", decides between
 * WelcomeActivity on a first launch and FontActivity on later launches. The choice is sent as
 * message 11 or 22 to a main-thread Handler, so navigation runs after onCreate returns, and the
 * splash activity finishes itself in either case.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.utils.Myshared;

//程序欢迎界面
public class SplashActivity extends Activity {
	private Myshared share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = new Myshared(this);
		// A missing key yields "0", so a fresh install is treated as the first launch.
		if (share.getString(Myshared.ISFIRSTLOGIN, "0").equals("0")) {
			mHandler.sendEmptyMessage(11);
		} else {
			mHandler.sendEmptyMessage(22);
		}
	}

	/**
	 * Created during construction on the main thread, so its messages are handled on the main
	 * looper.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:
				Intent mIntent = new Intent();
				mIntent.setClass(SplashActivity.this, WelcomeActivity.class);
				// The flag is stored before navigating, so every later launch takes case 22.
				share.saveData(Myshared.ISFIRSTLOGIN, "1");
				startActivity(mIntent);
				finish();
				break;
			case 22:
				Intent mIntent1 = new Intent();
				mIntent1.setClass(SplashActivity.this, FontActivity.class);
				startActivity(mIntent1);
				finish();
				break;
			}
			super.handleMessage(msg);
		}

	};

}
