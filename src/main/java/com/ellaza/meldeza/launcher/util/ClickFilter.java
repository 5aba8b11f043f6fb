/*
 * Debounces clicks with one static timestamp shared by all callers: filter returns true for a call
 * that comes within 500 ms of the previous call.
 */
package com.ellaza.meldeza.launcher.util;

public class ClickFilter {
	public static final long INTERVAL = 500;
	public static long lastClickTime = 0;
	
	public static boolean filter() {
		long curTime = System.currentTimeMillis();
		if (curTime - lastClickTime > INTERVAL) {
			lastClickTime = curTime;
			return false;
		} else {
			// Updated even for rejected calls, so taps kept under 500 ms apart stay filtered.
			lastClickTime = curTime;
			return true;
		}
	}

}
