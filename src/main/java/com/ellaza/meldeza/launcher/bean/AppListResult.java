/*
 * Response wrapper pairing a text status with one AppListDataBean in data; compare status as a
 * string, not a number.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * Answer of the app list request: status "200" is OK.
 */
public class AppListResult {
	private String status;
	private AppListDataBean data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public AppListDataBean getData() {
		return data;
	}

	public void setData(AppListDataBean data) {
		this.data = data;
	}
}
