/*
 * Lets the user choose between 2 and 10 insurance tickets and shows the total as passengers times
 * count times unit price. Submit returns the count as the string extra "InsuranceAmount" with
 * result 23.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class InsuranceActivity extends FinalActivity implements View.OnClickListener {
	
	@ViewInject(id=R.id.head_text)
	private TextView title;
	
	@ViewInject(id=R.id.head_back)
	private TextView back;
	
	@ViewInject(id=R.id.insurance_jia)
	private Button jia;
	
	@ViewInject(id=R.id.insurance_jian)
	private Button jian;
	
	@ViewInject(id=R.id.insurance_submit)
	private Button submit;
	
	@ViewInject(id=R.id.insurance_total)
	private TextView total;
	
	@ViewInject(id=R.id.insurance_count)
	private TextView count;
	
	/**
	 * Starts at 2; jia and jian keep it from 2 to 10.
	 */
	private int insCount = 2;
	private int person = 0;
	private float insPrice = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.insurance);
		// passCount defaults to 1. A missing "insPrice" extra makes parseFloat throw, since it
		// gets null.
		person = getIntent().getIntExtra("passCount", 1);
		insPrice = Float.parseFloat(getIntent().getStringExtra("insPrice"));
		initView();
	}
	
	private void initView(){
		jia.setOnClickListener(this);
		jian.setOnClickListener(this);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		title.setText("保险票");
		count.setText(""+insCount);
		// A float product joined to a string, for example 3 passengers × 5.0 × 2 tickets shows
		// "30.0元".
		total.setText((person*insPrice*insCount)+"元");
	}
	
	private void jia(){
		// At 10 the count stays put, the plus icon turns grey and a toast gives the limit.
		if(insCount==10){
			jian.setBackgroundResource(R.mipmap.jianyellow);
			jia.setBackgroundResource(R.mipmap.jiagrey);
			ToastUtil.show(this, "最多只能购买10张保险票");
		}else{
			jia.setBackgroundResource(R.mipmap.jia);
			insCount++;
		}
	}
	
	private void jian(){
		// At 2 the count stays put and both icons go back to their default images.
		if(insCount==2){
			jia.setBackgroundResource(R.mipmap.jia);
			jian.setBackgroundResource(R.mipmap.jian);
		}else{
			jian.setBackgroundResource(R.mipmap.jianyellow);
			insCount--;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.insurance_jia:
			jia();
			count.setText(String.valueOf(insCount));
			total.setText(((person)*insCount*insPrice)+("元"));
			break;
		case R.id.insurance_jian:
			jian();
			count.setText(String.valueOf(insCount));
			total.setText(((person)*insCount*insPrice)+("元"));
			break;
		case R.id.insurance_submit:
			Intent intent = new Intent();
			// The count is sent as a String, not an int, so the caller must read it with
			// getStringExtra.
			intent.putExtra("InsuranceAmount", String.valueOf(insCount));
			InsuranceActivity.this.setResult(23, intent);
			finish();
			break;
		}
	}
}
