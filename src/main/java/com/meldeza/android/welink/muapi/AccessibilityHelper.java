/*
 * Checks in two steps whether this app's accessibility service is switched on.
 * detectAccessibilityService finds the service and stores its name as package/class.
 * isAccessibilityEnabled then looks that name up in the secure settings list. The second method
 * returns false until the first has succeeded.
 */
package com.meldeza.android.welink.muapi;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

/**
 * Finds this app's accessibility service and tells whether the user has switched it on.
 */
public class AccessibilityHelper {

	private String serviceName;

	/** True if the app declares an accessibility service. */
	public boolean detectAccessibilityService(Context context) {
		Intent intent = new Intent(AccessibilityService.SERVICE_INTERFACE);
		intent.setPackage(context.getPackageName());
		// Limiting the query to this package means only this app's own accessibility services can
		// match.
		List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
		if (list == null || list.isEmpty()) {
			return false;
		}
		// Takes the first match only and joins the package name to the service's full class name
		// with a slash.
		serviceName = context.getPackageName() + "/" + list.get(0).serviceInfo.name;
		return true;
	}

	/** True if the user has enabled the service found by detectAccessibilityService. */
	public boolean isAccessibilityEnabled(Context context) {
		String enabled = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		// Also returns false when nothing is enabled, because the setting can be null or empty.
		if (serviceName == null || TextUtils.isEmpty(enabled)) {
			return false;
		}
		// The setting is a colon-separated list, and each entry is compared ignoring case. For
		// example, "a/a.X:b/b.Y" matches a stored name of b/b.Y.
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
		splitter.setString(enabled);
		while (splitter.hasNext()) {
			if (serviceName.equalsIgnoreCase(splitter.next())) {
				return true;
			}
		}
		return false;
	}
}
