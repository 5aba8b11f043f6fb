/*
 * Plain data holder for one message-table row: each setter only stores its argument, so null or
 * empty names pass through unchanged and no field is ever checked.
 */
package com.meldeza.android.welink.muapi;

/**
 * A row of the message table: a WeChat group id (senderName) and the name given to it.
 */
public class MessageEntity {
	private int id;
	private String senderName;
	private String friendName;

	public void setId(int id) {
		this.id = id;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
}
