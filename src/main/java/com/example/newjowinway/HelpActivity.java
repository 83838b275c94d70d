/*
 * Help center page: a WebView loads a fixed help page with JavaScript on, and the header back
 * button finishes the activity.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 帮助中心页面
 */
public class HelpActivity extends Activity {

	private TextView title;
	private TextView back;
	private WebView web;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_about_help);
		initView();
	}
	
	private void initView() {
		title = (TextView)findViewById(R.id.head_text);
		title.setText("帮助中心");
		
		web=(WebView)findViewById(R.id.help_webview);
		// LOAD_NO_CACHE makes every load go to the network, so content updated on the server shows
		// at once, but the page stays blank when offline.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
		web.getSettings().setJavaScriptEnabled(true);
		
		web.loadUrl("http://api.app-service.example/html/helper.html");
		
		back = (TextView)findViewById(R.id.head_back);
		back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				HelpActivity.this.finish();
			}
		});
	}

}
