package com.meldeza.android.welink.control;

import android.content.Intent;
import android.util.Log;

import android.content.Context;

/**
 * Stand-in for the screen projection to the head unit (screen capture and video encoding, a
 * renderer whose sink is the head unit): it only logs the calls the session makes.
 */
class ProjectionController {
	private static final String TAG = "ProjectionController";
	private WeLinkMuController controller;

	ProjectionController(Context context, WeLinkMuController controller) {
		this.controller = controller;
	}

	void start() {
		Log.i(TAG, "start");
	}

	void stop() {
		Log.i(TAG, "stop");
	}

	void onHuReady() {
		Log.i(TAG, "head unit ready, codec mode " + controller.getHuCodecMode());
	}

	void startProjection(Intent data) {
		Log.i(TAG, "startProjection");
	}

	void stopProjection() {
		Log.i(TAG, "stopProjection");
	}
}
