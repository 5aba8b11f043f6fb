/*
 * Mirrors a chat notification. fromRemind copies every NewsRemind field in, and toRemind builds a
 * new NewsRemind from the same values. TouchController converts with toRemind each time it calls
 * the chat monitor, so the monitor always receives a fresh object, never the one the message came
 * from.
 */
package com.meldeza.android.welink.model;

import com.ellaza.im.NewsRemind;

/**
 * A message as the launcher sees it; the same fields as com.ellaza.im.NewsRemind.
 */
public class MsgInfo {
	private int type;
	/**
	 * mode and attachment have no accessors here; they only travel through the two conversions.
	 */
	private int mode;
	private String content;
	private long time;
	/**
	 * Maps to NewsRemind's senderId accessors.
	 */
	private String senderID;
	private String senderName;
	private String friendName;
	private String attachment;
	private String avatarPath;

	public static MsgInfo fromRemind(NewsRemind remind) {
		MsgInfo info = new MsgInfo();
		info.type = remind.getType();
		info.mode = remind.getMode();
		info.content = remind.getContent();
		info.time = remind.getTime();
		info.senderID = remind.getSenderId();
		info.senderName = remind.getSenderName();
		info.friendName = remind.getFriendName();
		info.attachment = remind.getAttachment();
		info.avatarPath = remind.getAvatarPath();
		return info;
	}

	public NewsRemind toRemind() {
		// Each call creates a new NewsRemind, so two calls on one MsgInfo return distinct objects
		// with equal field values.
		NewsRemind remind = new NewsRemind();
		remind.setType(type);
		remind.setMode(mode);
		remind.setContent(content);
		remind.setTime(time);
		remind.setSenderId(senderID);
		remind.setSenderName(senderName);
		remind.setFriendName(friendName);
		remind.setAttachment(attachment);
		remind.setAvatarPath(avatarPath);
		return remind;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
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

	public String getAvatarPath() {
		return avatarPath;
	}
}
