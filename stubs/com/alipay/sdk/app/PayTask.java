/*
 * BILLING STAND-IN, not Alipay's SDK. It stands in for com.alipay.sdk.app.PayTask so that the app
 * builds and runs without the real SDK. It makes no payment and talks to no one: pay() always
 * answers Alipay's result text for a payment that was not made (resultStatus 6001, the user
 * cancelled). It has no switch to answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Alipay's result text for an unpaid order, whatever orderInfo is.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
