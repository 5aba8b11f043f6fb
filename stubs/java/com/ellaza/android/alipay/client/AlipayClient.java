package com.ellaza.android.alipay.client;

import android.app.Activity;

/**
 * Stand-in for the payment SDK wrapper (outside mobile payment SDK, which needs a merchant
 * contract). No payment is made: pay() always reports the order unpaid to the listener.
 */
public class AlipayClient {
	public static final int RESULT_UNPAID = 0;

	private final String tradeNo;
	private PayResultListener listener;

	public AlipayClient(Activity activity, String tradeNo, String subject, String body,
			String price, String notifyUrl) {
		this.tradeNo = tradeNo;
	}

	public void setListener(PayResultListener listener) {
		this.listener = listener;
	}

	public void pay() {
		if (listener != null) {
			listener.onResult(RESULT_UNPAID, "未支付", tradeNo);
		}
	}
}
