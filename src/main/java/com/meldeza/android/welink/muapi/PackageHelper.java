/*
 * Tells whether another package is installed and enabled, by asking the package manager for its
 * application info and reading the enabled flag.
 */
package com.meldeza.android.welink.muapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class PackageHelper {

	/** True if the package is installed and enabled. */
	public static boolean isAppAvailable(Context context, String pkg) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
			return info.enabled;
		} catch (Exception e) {
			return false;
		}
	}
}
