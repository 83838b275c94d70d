/*
 * Shows one news item: its title, its time cut to ten characters, and its body loaded into a
 * WebView from a URL passed in the intent. The only click handled is the back header, which closes
 * the screen.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NewsDetail extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_back)
	TextView back;
	@ViewInject(id = R.id.head_text)
	TextView title;
	@ViewInject(id = R.id.news_detail_title)
	TextView news_detail_title;
	@ViewInject(id = R.id.news_detail_date)
	TextView news_detail_date;
	@ViewInject(id = R.id.news_detail_author)
	TextView news_detail_author;
	@ViewInject(id = R.id.tv_home_news_data)
	WebView tv_home_news_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newsdetail);
		init();
	}

	private void init() {
		title.setText("新闻内容");
		String url = super.getIntent().getStringExtra("url");
		// Keeps the first ten characters, such as the "yyyy-MM-dd" part of "yyyy-MM-dd HH:mm"; a
		// missing "time" extra or one shorter than ten characters throws.
		news_detail_date.setText(super.getIntent().getStringExtra("time")
				.substring(0, 10));
		news_detail_title.setText(super.getIntent().getStringExtra("title"));
		tv_home_news_data.loadUrl(url);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}
}
