/*
 * Shows the payment result screen with two buttons, one returning to MainActivity and one opening
 * MineActivity; each closes this screen after starting its target, so back navigation skips it.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class PayResultActivity extends Activity implements OnClickListener{
	private Button backToMain,toMineDd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.pay_result);
		init();
	}
	private void init(){
		backToMain = (Button) findViewById(R.id.pay_result_back_to_main);
		toMineDd = (Button) findViewById(R.id.pay_result_to_dd);
		backToMain.setOnClickListener(this);
		toMineDd.setOnClickListener(this);
	}
	/**
	 * A fresh Intent per tap gets its target class, and view ids other than the two buttons start
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();	
		switch(v.getId()){	
		case R.id.pay_result_back_to_main:
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.pay_result_to_dd:
			intent.setClass(this, MineActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
