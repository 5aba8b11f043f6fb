/*
 * Small static helpers that turn dip into pixels and classify the active network connection.
 */
package com.ellaza.meldeza.launcher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 7 dip at density 1.5 is 10.5, plus 0.5
		// gives 11.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 0 no network, 1 WLAN, 2 any other connection.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Mobile, Ethernet and every other connected type all count as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
