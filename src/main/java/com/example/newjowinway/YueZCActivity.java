/*
 * Shows four entry tiles and, on each tap, reads the current city from the parent activity's
 * main_location label, trims it and launches the matching screen. zuche and cjkc both open
 * DzActivity with "type" 1 or 2, zhuanche opens CjkcActivity, and fszl opens FszlActivity without
 * a city.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class YueZCActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.zuche)
	private LinearLayout zuche;

	@ViewInject(id = R.id.zhuanche)
	private LinearLayout zhuanche;

	@ViewInject(id = R.id.cjkc)
	private LinearLayout cjkc;

	@ViewInject(id = R.id.fszl)
	private LinearLayout fszl;
	/** 当前位置 */
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除Title
		super.setContentView(R.layout.yue_zu_che);
		// One listener serves all four tiles; FinalActivity binds the ViewInject fields during
		// setContentView, so they can be used here.
		zuche.setOnClickListener(this);
		zhuanche.setOnClickListener(this);
		cjkc.setOnClickListener(this);
		fszl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		/** 得到当前定位的城市 */
		TextView t = (TextView) super.getParent()
				.findViewById(R.id.main_location);
		// The label is read on every tap, so the city follows the parent's current location text;
		// the activity must be hosted in a parent that has main_location.
		city = t.getText().toString();
		// Any name containing "市" is cut before it; for example "北京市" becomes "北京" and
		// "哈尔滨市" becomes "哈尔滨".
		if (city.contains("市")) {
			city = city.substring(0, city.indexOf("市"));
		}
		
		switch (v.getId()) {
		case R.id.zuche:
			Intent zucheIntent = new Intent(YueZCActivity.this, DzActivity.class);
			zucheIntent.putExtra("city", city);
			zucheIntent.putExtra("type", 1);
			startActivity(zucheIntent);
			break;
		case R.id.zhuanche:
			Intent zhuancheIntent = new Intent(YueZCActivity.this, CjkcActivity.class);
			zhuancheIntent.putExtra("city", city);
			startActivity(zhuancheIntent);
			break;
		case R.id.cjkc:
			Intent cjkcIntent = new Intent(YueZCActivity.this, DzActivity.class);
			cjkcIntent.putExtra("city", city);
			cjkcIntent.putExtra("type", 2);
			startActivity(cjkcIntent);
			break;
		case R.id.fszl:
			Intent fszlIntent = new Intent(YueZCActivity.this, FszlActivity.class);
			startActivity(fszlIntent);
			break;

		default:
			break;
		}
	}
}
