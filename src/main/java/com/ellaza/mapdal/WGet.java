/*
 * Static settings holder: init keeps the Context, and the two volatile fields make values set on
 * one thread visible to readers on others. cleanup resets everything, leaving engine networking
 * disabled.
 */
package com.ellaza.mapdal;

import android.content.Context;

/**
 * 引擎的网络下载设置：是否允许引擎联网，以及随请求附带的数据。引擎通过{@link HttpConnection}下载。
 */
final class WGet {

	private static Context mContext = null;
	private static volatile boolean mNaviCoreNetEnabled = false;
	private static volatile String mAdditionalData = null;

	static void init(Context context) {
		mContext = context;
	}

	static void cleanup() {
		mContext = null;
		mNaviCoreNetEnabled = false;
		mAdditionalData = null;
	}

	static void enableNaviCoreNet(boolean enabled) {
		mNaviCoreNetEnabled = enabled;
	}

	static void setAdditionalData(String data) {
		mAdditionalData = data;
	}
}
