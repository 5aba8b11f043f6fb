/*
 * Static lookups of hardware, telephony, network, package and Wi-Fi identifiers for statistics
 * reports. Each call queries the system service afresh. Most wrap the lookup in a catch, so a
 * missing permission or a failed service call becomes an empty string instead of reaching the
 * caller.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备与网络的标识；拿不到（无权限等）时为空串
 */
public final class DeviceIdProvider {

	public static String cpuModel() {
		return Build.HARDWARE;
	}

	public static String getImei(Context context) {
		try {
			// getDeviceId needs the phone-state permission; without it the platform throws a
			// SecurityException, and the catch returns an empty string.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String imsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String serialNo() {
		try {
			// Build.getSerial throws a SecurityException without the phone-state permission, which
			// the catch turns into an empty string.
			return Build.getSerial();
		} catch (Exception e) {
			return "";
		}
	}

	public static String carrierInfo(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getNetworkOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Shared by getNetworkType and networkInfo; null means there is no active network or the
	 * service lookup failed.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/** 当前网络类型，如 "WIFI"、"MOBILE"，无网络时为空串 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null || info.getTypeName() == null ? "" : info.getTypeName();
	}

	/** 当前网络的子类型，如 "LTE" */
	public static String networkInfo(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null || info.getSubtypeName() == null ? "" : info.getSubtypeName();
	}

	/** [版本名, 包名, 应用名, 版本号] */
	public static String[] appDetails(Context context) {
		// The package name needs no lookup, so it is present even when the package query fails;
		// any slots after the failing step stay empty. Example: version name 1.2 and code 12 give
		// {"1.2", package, label, "12"}.
		String[] details = new String[] { "", context.getPackageName(), "", "" };
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			details[0] = info.versionName;
			details[2] = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
			details[3] = String.valueOf(info.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return details;
	}

	public static String getMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			// A missing WifiInfo or a null MAC address both yield an empty string.
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}
}
