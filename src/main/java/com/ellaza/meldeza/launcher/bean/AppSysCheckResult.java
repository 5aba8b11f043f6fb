/*
 * Response wrapper holding a text status and one AppSysCheckBean in data, not a list as the
 * version check result does.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * Answer of the system check: status "200" is OK.
 */
public class AppSysCheckResult {
	private String status;
	private AppSysCheckBean data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public AppSysCheckBean getData() {
		return data;
	}

	public void setData(AppSysCheckBean data) {
		this.data = data;
	}
}
