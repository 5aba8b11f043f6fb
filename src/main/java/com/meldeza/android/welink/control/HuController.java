/*
 * Tracks the head unit for the session. Its state becomes STATUS_CONNECTED on the first ready and
 * returns to STATUS_NONE on start or stop. It keeps the reported size and codec mask in a
 * ConnectionState, plus the codec mode that was chosen. It starts projection when a package first
 * comes to the foreground with video enabled and stops it once when that package leaves. Commands
 * go straight to the controller's handleActivityJson.
 */
package com.meldeza.android.welink.control;

import android.content.Context;

import com.meldeza.android.welink.model.ConnectionState;

/**
 * The head unit's side of the session: its state (0 while no head unit is ready), what it
 * reported and the codec mode chosen for it.
 */
class HuController {
	private WeLinkMuController callback;
	private ConnectionState connectionState = new ConnectionState();
	private int state = WelinkCode.STATUS_NONE;
	private int codecMode;
	private boolean videoEnabled = true;
	private String foregroundPackage;

	HuController(Context context, WeLinkMuController callback) {
		this.callback = callback;
	}

	void start() {
		state = WelinkCode.STATUS_NONE;
	}

	/**
	 * With keepConfig true, the size and codec mask survive a reconnect; with false, a fresh
	 * ConnectionState replaces them.
	 */
	void stop(boolean keepConfig) {
		state = WelinkCode.STATUS_NONE;
		foregroundPackage = null;
		if (!keepConfig) {
			connectionState = new ConnectionState();
		}
	}

	void setVideoEnabled(boolean enabled) {
		this.videoEnabled = enabled;
	}

	void setHuSize(int width, int height) {
		connectionState.setWidth(width);
		connectionState.setHeight(height);
	}

	void onFirstHuReady() {
		state = WelinkCode.STATUS_CONNECTED;
		// Takes the mask from the capability the head unit reported, then asks the controller to
		// negotiate.
		connectionState.setCodecMask(callback.getCapability().getCodecMode());
		callback.negotiateCodec();
	}

	int getState() {
		return state;
	}

	void sendCommand(String command) {
		callback.handleActivityJson(command);
	}

	void forward(String command, boolean flag) {
		callback.handleActivityJson(command);
	}

	ConnectionState getConnectionState() {
		return connectionState;
	}

	void setCodecMode(int codecMode) {
		this.codecMode = codecMode;
	}

	int getCodecMode() {
		return codecMode;
	}

	int getCodec() {
		return codecMode;
	}

	void onForeground(String packageName) {
		// Only the change from no foreground package starts projection; a second onForeground just
		// replaces the name. If video is off at that moment, the name is still recorded, so
		// projection does not start until the package has gone to the background and returned.
		if (foregroundPackage == null && videoEnabled) {
			callback.startProjection();
		}
		foregroundPackage = packageName;
	}

	void onBackground(boolean visible, int reason, String packageName) {
		// Stops projection only when a package was in the foreground, so repeated calls stop it
		// only once.
		if (foregroundPackage != null) {
			foregroundPackage = null;
			callback.stopProjection();
		}
	}

	void checkStart() {
	}

	void onStopped() {
		// Clears the package without calling stopProjection, so the next onForeground starts
		// projection again.
		foregroundPackage = null;
	}
}
