/*
 * Base for senders that broadcast command intents through the Context given at construction. It
 * also holds an interaction state, which BaseReceive sets to 1 on startInteraction and to 2 on
 * endInteraction.
 */
package com.ellaza.android.control;

import android.content.Context;
import android.content.Intent;

/**
 * 数据发送接口
 */

public abstract class BaseDataSender {
	private Context context;
	/**
	 * Starts at 2, the same value that endInteraction sets.
	 */
	private int interactionState = 2;
	public BaseDataSender(Context context) {
		this.context = context;
	}
	/** 以广播发送指令 */
	public final void sendCommandData(Intent intent) {
		context.sendBroadcast(intent);
	}

	public final int getInteractionState() {
		return interactionState;
	}

	public final void setInteractionState(int interactionState) {
		this.interactionState = interactionState;
	}
}
