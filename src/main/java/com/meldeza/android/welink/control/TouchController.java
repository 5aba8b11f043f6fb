/*
 * Follows one message at a time through the chat monitor singleton. sendMsg shows a prompt,
 * replyMsg opens the chat, dispatchTouch shows a bubble at the touch point, and clearMsgFlag
 * closes the bubble and reports STATUS_MSG_FINISH_REPLY to the controller. Each of these calls
 * makes its message current, and stop and onScreenOff hide that message's bubble.
 */
package com.meldeza.android.welink.control;

import android.content.Context;

import com.ellaza.im.WeChatMonitor;
import com.meldeza.android.welink.model.MsgInfo;

/**
 * The message reply flow: prompts a new message on the head unit, opens its chat for a reply,
 * plays a voice message where the head unit was touched, and ends the reply.
 */
public class TouchController {
	private WeLinkMuController controller;
	private MsgInfo current;
	private int msgCategory;

	TouchController(Context context, WeLinkMuController controller) {
		this.controller = controller;
	}

	void start() {
		current = null;
	}

	void stop() {
		if (current != null) {
			WeChatMonitor.getInstance().hideBubble(current.toRemind());
		}
		current = null;
	}

	void setMsgCategory(int category) {
		this.msgCategory = category;
	}

	void clearMsgFlag(int type) {
		WeChatMonitor.getInstance().notifyBubbleClosed(type, false);
		// current is cleared before the finish is reported, so a stop reached from that report has
		// no bubble left to hide.
		current = null;
		controller.onHuStateChanged(WelinkCode.STATUS_MSG_FINISH_REPLY, type);
	}

	void onScreenOff(int type) {
		// Unlike stop, this keeps current, so a later stop can still hide the same message's
		// bubble.
		if (current != null) {
			WeChatMonitor.getInstance().hideBubble(current.toRemind());
		}
	}

	void sendMsg(MsgInfo info) {
		current = info;
		WeChatMonitor.getInstance().showPrompt(info.getType());
	}

	void replyMsg(MsgInfo info, String talker) {
		current = info;
		WeChatMonitor.getInstance().openChat(info.toRemind(), talker);
	}

	boolean dispatchTouch(MsgInfo info, float x, float y) {
		current = info;
		// Returns whatever showBubble reports; x and y are passed on unchanged.
		return WeChatMonitor.getInstance().showBubble(info.toRemind(), x, y);
	}

	public interface ScreenListener {
		void setVideoEnabled(boolean enabled);

		void startProjection();

		void stopProjection();
	}
}
