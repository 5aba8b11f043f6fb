/*
 * The head unit's identity. parseJson reads only the mac from extData and falls back to an empty
 * string when the key is missing; huVersion is set separately through setHuVersion.
 */
package com.meldeza.android.welink.model;

import org.json.JSONObject;

/**
 * The head unit's identity from the requestWeLink extData: its MAC address and its WeLink version.
 */
public class DeviceVersion {
	/**
	 * Starts as an empty string rather than null, so getMac returns "" before any parse.
	 */
	private String mac = "";
	private String huVersion;

	public void parseJson(JSONObject extData) throws Exception {
		mac = extData.optString("mac", "");
	}

	public String getMac() {
		return mac;
	}

	public void setHuVersion(String huVersion) {
		this.huVersion = huVersion;
	}

	public String getHuVersion() {
		return huVersion;
	}
}
