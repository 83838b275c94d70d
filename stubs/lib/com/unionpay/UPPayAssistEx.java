// Plain stand-in for UnionPay's UPPayAssistEx (a payment plug-in; no money moves here). startPay
// starts the stand-in plug-in activity com.unionpay.uppay.PayActivity for a result (request code
// 10); it answers "cancel", unless a test has called setAnswerPaid(true), when it answers "success".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
	private static volatile boolean answerPaid;

	/** For tests only: make every later payment answer "success" (true) or "cancel" (false, the default). */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		intent.putExtra(PayActivity.EXTRA_ANSWER, answerPaid ? "success" : "cancel");
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
