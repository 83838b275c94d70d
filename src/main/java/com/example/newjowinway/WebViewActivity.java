package com.example.newjowinway;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import paypackage.SPUtils;

/**
 * The 旅游直通 tab: a WebView showing the tour page whose URL SPUtils holds under "url" (set on
 * login and on logout). The tab stays alive, so the URL is read again each time the tab is shown
 * and the page reloads only when it changed.
 */
public class WebViewActivity extends FinalActivity {
	/** Page for a user who never logged in; the same URL logout stores. */
	private static final String DEFAULT_URL = "http://weixin.app.example/?userid=&cityname=青岛";

	@ViewInject(id = R.id.webview_tab_web)
	private WebView web;

	private String loadedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除Title
		super.setContentView(R.layout.webview_tab);
		web.getSettings().setJavaScriptEnabled(true);
		// Links open inside the tab instead of an outside browser.
		web.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// DEFAULT_URL covers a device where no login or logout has ever stored "url".
		String url = SPUtils.get(this, "url", DEFAULT_URL);
		// loadedUrl starts null, so the first resume always loads. Later resumes reload only after
		// the stored URL changed, so navigation inside the page is otherwise kept.
		if (!url.equals(loadedUrl)) {
			loadedUrl = url;
			web.loadUrl(url);
		}
	}
}
