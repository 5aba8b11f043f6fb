package com.meldeza.android.welink.muapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the head unit's Bluetooth link (HFP/A2DP from the phone to the head unit), a device
 * that cannot be had here: it only logs what it is asked to do.
 */
public class HuApi {
	private static final String TAG = "HuApi";
	private HuInfoProvider provider;

	public HuApi(Context context, HuInfoProvider provider) {
		this.provider = provider;
	}

	public void reset() {
		Log.i(TAG, "reset");
	}

	public void connectBluetooth(String mac, Context context, String platform) {
		Log.i(TAG, "connectBluetooth " + mac + " (" + platform + ", head unit state " + provider.getHuState() + ")");
	}
}
