package com.ellaza.license;

import android.os.Handler;

/**
 * Stand-in for the vendor licence SDK's parameters (see License).
 */
public class LicenseParams {
	public String appName;
	public String appPath;
	public String id;
	public String key;
	public Handler handler;
}
