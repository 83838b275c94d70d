/*
 * Shows one of five fixed notice pages in a WebView with JavaScript enabled. The int extra "icon",
 * from 1 to 5, picks both the page and the header title, and the back view finishes the activity.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class AllXzActivity extends Activity {
	private WebView web;
	private TextView title;
	private TextView back;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.all_xz_layout);
		init();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		title = (TextView) findViewById(R.id.head_text);
		back = (TextView) findViewById(R.id.head_back);
		web = (WebView) findViewById(R.id.xzWeb);
		// Turning off the cache makes the page load fresh from the network each time.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings webSettings = web.getSettings();  
        webSettings.setJavaScriptEnabled(true);
		// A missing extra defaults to 0, and any value outside 1–5 loads no page and leaves the
		// title unchanged.
		int curTab = super.getIntent().getIntExtra("icon", 0);
		if (1==curTab) {
			title.setText("旅客注册须知");
			web.loadUrl("http://api.busline.example/html/HTMLPage2.html");
		}else if (2==curTab) {
			title.setText("定制公交购票须知");
			web.loadUrl("http://api.busline.example/html/HTMLPage1.html");
		}else if(3==curTab){
			title.setText("旅客购票须知");
			web.loadUrl("http://api.busline.example/html/HTMLPage3.html");
		}else if(4 == curTab){
			title.setText("校车服务须知");
			web.loadUrl("http://api.busline.example/html/HTMLPage4.html");
		}else if(5 == curTab){
			title.setText("城际定制服务须知");
			web.loadUrl("http://api.busline.example/html/HTMLPage5.html");
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
