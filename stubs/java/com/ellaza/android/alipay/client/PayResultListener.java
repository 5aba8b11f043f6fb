package com.ellaza.android.alipay.client;

/**
 * Stand-in for the payment SDK wrapper's result callback (outside mobile payment SDK).
 */
public interface PayResultListener {
	void onResult(int resultCode, String resultMessage, String tradeNo);
}
