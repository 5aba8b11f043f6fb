/*
 * Response wrapper: a text status and a list of version entries in data, which stays null until
 * setData runs.
 */
package com.ellaza.meldeza.launcher.bean;

import java.util.ArrayList;

/**
 * Answer of the version check: status "200" is OK.
 */
public class APPVersionCheckResult {
	private String status;
	private ArrayList<APPVersionUpdateBean> data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<APPVersionUpdateBean> getData() {
		return data;
	}

	public void setData(ArrayList<APPVersionUpdateBean> data) {
		this.data = data;
	}
}
