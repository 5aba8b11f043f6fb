/*
 * Session-start record carrying position fields and identifiers. Latitude, longitude, altitude,
 * accuracy and coordinate type are serialized as lat, lng, alt, acc and coord_type, while the
 * updated flag is not serialized at all.
 */
package com.ellaza.android.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch：一次 session 的开始，带有定位信息
 */
public class LaunchEntity extends BaseEntity {
	public double latitude;
	public double longitude;
	public double altitude;
	public double accuracy;
	public long coordType;
	public String address;
	public String launchId;
	public String info;
	public boolean updated;

	@Override
	protected void putFields(JSONObject json) throws JSONException {
		json.put("lat", latitude);
		json.put("lng", longitude);
		json.put("alt", altitude);
		json.put("acc", accuracy);
		json.put("coord_type", coordType);
		json.put("address", address);
		json.put("launch_id", launchId);
		json.put("info", info);
	}
}
