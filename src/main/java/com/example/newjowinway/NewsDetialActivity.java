/*
 * Shows a notice by loading the newscontent of a NewsModel, taken from the intent, into a WebView.
 * The back header finishes the activity.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.model.NewsModel;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NewsDetialActivity extends FinalActivity{
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.webgonggao)
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.fwgg_detial);
		init();
	}

	private void init() {
		title.setText("公告内容");
		// The "newcontent" extra must hold a NewsModel; if it is absent, news is null and the next
		// line throws, and newscontent is loaded as a URL.
		NewsModel news = (NewsModel)super.getIntent().getSerializableExtra("newcontent");
		web.loadUrl(news.getNewscontent());
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NewsDetialActivity.this.finish();
			}
		});
	}
}
