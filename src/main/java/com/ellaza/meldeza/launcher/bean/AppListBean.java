/*
 * Holder of one app_id string, which stays null until setApp_id runs.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * One app of the app store list.
 */
public class AppListBean {
	private String app_id;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
}
