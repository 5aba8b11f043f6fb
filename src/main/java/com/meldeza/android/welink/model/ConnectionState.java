/*
 * Mutable record of what the head unit reported: the WeLink and update version strings, the screen
 * width and height, and a codec bit mask. A full HuController stop replaces the whole object, so
 * values only carry over when the config is kept on purpose. Unset fields read as null or 0.
 */
package com.meldeza.android.welink.model;

/**
 * What the head unit reported about itself: its WeLink version, the update version, its
 * screen size and its codec bits (codecMask, see WelinkCode.DATA_CODEC_*).
 */
public class ConnectionState {
	private String wlVersion;
	private String updateVersion;
	private int width;
	private int height;
	/**
	 * A bit mask, so several codecs can be set at once; test each bit with &.
	 */
	private int codecMask;

	public String getWlVersion() {
		return wlVersion;
	}

	public void setWlVersion(String wlVersion) {
		this.wlVersion = wlVersion;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getCodecMask() {
		return codecMask;
	}

	public void setCodecMask(int codecMask) {
		this.codecMask = codecMask;
	}
}
