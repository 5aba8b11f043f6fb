/*
 * Runs the connect handshake for the session. start resets the authoriser and prepares the update
 * directory. setDeviceVersion records the head unit's version, authorises the device, starts the
 * update check and posts onBluetoothReady. stop cancels anything still posted and clears the
 * update state.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Handler;

import com.meldeza.android.welink.model.DeviceVersion;

/**
 * The handshake with a head unit that asked for WeLink: its version, the licence and update checks,
 * then the Bluetooth link.
 */
class ConnectController {
	private WeLinkMuController controller;
	/**
	 * Bound to the Looper of the thread that builds this object, so construction needs a Looper
	 * thread; posted work runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays USB until setSourceType changes it.
	 */
	private int sourceType = WelinkCode.WELINK_CONNECT_USB;
	private WelinkAuthorizer authorizer;
	private UpdateChecker updateChecker;

	ConnectController(Context context, WeLinkMuController controller) {
		this.controller = controller;
		this.authorizer = new WelinkAuthorizer(context, controller);
		this.updateChecker = new UpdateChecker(context, controller);
	}

	void setSourceType(int type) {
		this.sourceType = type;
	}

	void start() {
		authorizer.reset();
		updateChecker.prepareDirectory();
	}

	void stop() {
		// Removes every pending callback, so an onBluetoothReady posted before stop never runs.
		handler.removeCallbacksAndMessages(null);
		updateChecker.clearUpdating();
	}

	void setDeviceVersion(DeviceVersion device) {
		controller.getHuConfig().setWlVersion(device.getHuVersion());
		authorizer.authorize(device);
		updateChecker.onConnected(device.getMac());
		// after requestWeLink has been read whole (it carries the Bluetooth address)
		handler.post(new Runnable() {
			@Override
			public void run() {
				controller.onBluetoothReady();
			}
		});
	}

	void onHuReady() {
		authorizer.onConnected();
	}
}
