package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Handler;

import com.meldeza.android.welink.model.DeviceVersion;

/**
 * The handshake with a head unit that asked for WeLink: its version, then the Bluetooth link.
 */
class ConnectController {
	private WeLinkMuController controller;
	private Handler handler = new Handler();
	private int sourceType = WelinkCode.WELINK_CONNECT_USB;

	ConnectController(Context context, WeLinkMuController controller) {
		this.controller = controller;
	}

	void setSourceType(int type) {
		this.sourceType = type;
	}

	void start() {
	}

	void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	void setDeviceVersion(DeviceVersion device) {
		controller.getHuConfig().setToken(device.getMuVersion());
		// after requestWeLink has been read whole (it carries the Bluetooth address)
		handler.post(new Runnable() {
			@Override
			public void run() {
				controller.onBluetoothReady();
			}
		});
	}

	void onHuReady() {
	}
}
