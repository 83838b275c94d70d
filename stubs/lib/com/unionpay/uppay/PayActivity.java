// Plain stand-in for UnionPay's payment plug-in activity (no money moves here). It finishes at once
// with RESULT_OK and the extra "pay_result" that UPPayAssistEx.startPay chose ("cancel" unless a
// test asked for "success").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	public static final String EXTRA_ANSWER = "stand_in_answer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String answer = getIntent().getStringExtra(EXTRA_ANSWER);
		Intent data = new Intent();
		data.putExtra("pay_result", answer == null ? "cancel" : answer);
		setResult(RESULT_OK, data);
		finish();
	}
}
