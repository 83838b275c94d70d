// Plain stand-in for Alipay's PayTask (a payment service; no money moves here). pay() answers at
// once in Alipay's result format: cancelled by the user (6001), unless a test has called
// setAnswerPaid(true), when it answers paid (9000) with the order string echoed in result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean answerPaid;

	public PayTask(Activity activity) {
	}

	/** For tests only: make every later pay() answer paid (true) or cancelled (false, the default). */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
