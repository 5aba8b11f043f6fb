/*
 * Delivers one text message to the controller's listener on the thread of the Handler it is posted
 * to.
 */
package com.meldeza.android.welink.control;

class PostedMessage implements Runnable {
	private MsgChannelController mBase;
	private String mMessage;
	
	PostedMessage(MsgChannelController base, String msg) {
		this.mBase = base;
		this.mMessage = msg;
	}

	public void run() {
		this.mBase.mMsgListener.onMessage(this.mMessage);
	}
}
