/*
 * Plain holder for one app entry: package name, display name and an int icon, each with its own
 * getter and setter and no checks on the values.
 */
package com.ellaza.android.aitalk;

/**
 * One row of the home page's app list.
 */
public class AppBean {
	private String appPackageName;
	private String appName;
	private int appIcon;

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}
}
