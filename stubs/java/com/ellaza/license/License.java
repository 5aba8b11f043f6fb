package com.ellaza.license;

import android.content.Context;

/**
 * Stand-in for the vendor licence SDK. It always refuses: init reports a failed activation
 * (message 1) to the caller's handler, no right is granted and nothing is activated.
 */
public class License {

	public static void init(Context context, LicenseParams params) {
		if (params.handler != null) {
			params.handler.sendEmptyMessage(1);
		}
	}

	public static int getRightNew(LicenseRightNew right) {
		return 0;
	}

	public static boolean autoActivateNew() {
		return false;
	}

	public static void cleanup() {
	}
}
