/*
 * Plain value holder whose setters do no validation. AppActivity decides success from the separate
 * resultCode it is given, not from responseCode. It looks only at getObject, keeping it when it is
 * a UserInfo and offering an update when it is a newer VersionInfo. The other fields are carried
 * along for pages to read.
 */
package com.ellaza.android.model;

/**
 * Parsed answer of a provider request. responseCode 1 is success, 0 failure.
 */
public class ProviderResult {
	private int responseCode;
	private long actTime;
	private String reason;
	private String toast;
	private Object object;
	private String responseStr;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public long getActTime() {
		return actTime;
	}

	public void setActTime(long actTime) {
		this.actTime = actTime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getToast() {
		return toast;
	}

	public void setToast(String toast) {
		this.toast = toast;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}
}
