/*
 * Static front for the native navigation core: each public method forwards to a native counterpart
 * and returns its result unchanged, with no state or checks on the Java side.
 */
package com.ellaza.mapdal;

public final class NaviCore {

	private static final String TAG = "[NaviCore]";

	public static String getVersion() {
		return nativeGetVersion();
	}

	public static int getLastDataChangeVersion() {
		return nativeGetLastDataChangeVersion();
	}

	public static NaviDataMetadata getNaviDataMetadata(String dataPath) {
		return nativeGetNaviDataMetadata(dataPath);
	}

	private native static String nativeGetVersion();

	private native static int nativeGetLastDataChangeVersion();

	private native static NaviDataMetadata nativeGetNaviDataMetadata(
			String dataPath);
}
