/*
 * Owns the message channel. start and stop run it, send queues JSON text instead of writing it at
 * once, and the two heartbeat hooks pause or resume its heartbeat.
 */
package com.meldeza.android.welink.control;

import android.content.Context;

/**
 * The message link to the head unit: MsgChannelController's server, whose frames come back to the
 * session as a ChannelListener.
 */
class MirrorController {
	private MsgChannelController channel;

	MirrorController(Context context, WeLinkMuController controller) {
		this.channel = new MsgChannelController(context, controller);
	}

	void start() {
		channel.start();
	}

	void stop() {
		channel.stop();
	}

	void send(String json) {
		channel.enqueue(json);
	}

	void onHeartbeatTypeZero() {
		channel.pauseHeartbeat();
	}

	void onHeartbeatTypeOne() {
		channel.resumeHeartbeat();
	}
}
