/*
 * Mutable profile of this phone. Brand, model, codec mask, command and minimum WeLink version can
 * all be set, but only the codec mask and WeLink version can be read back.
 */
package com.meldeza.android.welink.model;

/**
 * This phone's profile from the "devices" asset: brand, model, codec mode mask, command and
 * minimal WeLink version.
 */
public class HostInfo {
	private String brand;
	private String model;
	/**
	 * A bit mask of the codec modes this phone supports.
	 */
	private int codecMask;
	private String command;
	private String wlVersion;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setCodecMask(int codecMask) {
		this.codecMask = codecMask;
	}

	public int getCodecMask() {
		return codecMask;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setWlVersion(String wlVersion) {
		this.wlVersion = wlVersion;
	}

	public String getWlVersion() {
		return wlVersion;
	}
}
