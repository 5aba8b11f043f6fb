package com.meldeza.android.welink.model;

import org.json.JSONObject;

/**
 * The head unit's identity from the requestWeLink extData: its MAC address and its WeLink version.
 */
public class DeviceVersion {
	private String mac = "";
	private String muVersion;

	public void parseJson(JSONObject extData) throws Exception {
		mac = extData.optString("mac", "");
	}

	public String getMac() {
		return mac;
	}

	public void setMuVersion(String muVersion) {
		this.muVersion = muVersion;
	}

	public String getMuVersion() {
		return muVersion;
	}
}
