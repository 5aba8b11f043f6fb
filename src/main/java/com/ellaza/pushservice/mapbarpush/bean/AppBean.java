/*
 * Holds one registered app's push record: a device id, an API key, a version code and an int
 * status. The accessors check nothing, so a new instance reads null strings and status 0 until it
 * is set.
 */
package com.ellaza.pushservice.mapbarpush.bean;

/**
 * 注册推送的应用(AppInfo表的一行)
 */
public class AppBean {
	private String deviceId;
	private String apiKey;
	private String versionCode;
	private int status;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
