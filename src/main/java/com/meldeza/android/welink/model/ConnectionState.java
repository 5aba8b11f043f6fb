package com.meldeza.android.welink.model;

/**
 * What the head unit reported about itself: its WeLink version (token), the update version, its
 * screen size (count x level) and its codec bits (status, see WelinkCode.DATA_CODEC_*).
 */
public class ConnectionState {
	private String token;
	private String version;
	private int count;
	private int level;
	private int status;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
