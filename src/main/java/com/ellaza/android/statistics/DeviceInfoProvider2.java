package com.ellaza.android.statistics;

import android.content.Context;

/**
 * 请求头 device_info 中的 mac
 */
public final class DeviceInfoProvider2 {
	public static String getDeviceInfo(Context context) {
		return DeviceIdProvider.getMac(context);
	}
}
