/*
 * Holds a version number, its description text and a URL. ActivityInterface.onNewVersionUpdate
 * receives it.
 */
package com.ellaza.android.model;

public class VersionInfo {

	/**
	 * An int, so it can be compared with ActivityInterface.getVersionCode.
	 */
	private int versionno;
	
	private String versionInfo;
	
	private String url;

	public int getVersionno() {
		return versionno;
	}

	public void setVersionno(int versionno) {
		this.versionno = versionno;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
