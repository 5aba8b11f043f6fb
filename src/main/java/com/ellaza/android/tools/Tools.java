/*
 * Static utility that reports whether external storage is in the mounted, read-write state.
 */
package com.ellaza.android.tools;

import android.os.Environment;

public class Tools {

	/**
	 * @return true when external storage is mounted writable
	 */
	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
