/*
 * Carries one pushed message as plain fields: its id and type, the API key, the texts shown, three
 * int flags, a time string and a response type. It implements Serializable, so whole instances can
 * be written and read back with Java serialization.
 */
package com.ellaza.pushservice.mapbarpush.bean;

import java.io.Serializable;

import com.ellaza.pushservice.mapbarpush.constants.MessageResponseType;

/**
 * 服务器推送的消息
 */
public class MessageBean implements Serializable {
	/**
	 * Fixed at 1L. Changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String messageId;
	private int messageType;
	private String apiKey;
	private String title;
	private String icon;
	private String content;
	private String customContent;
	/**
	 * shakeable, bellable and clearable are ints, not booleans. Their setters store any value
	 * unchecked, so callers must agree on what each number means.
	 */
	private int shakeable;
	private int bellable;
	private int clearable;
	/**
	 * Kept as the string that was received; nothing here parses it as a date or time.
	 */
	private String time;
	/**
	 * A message whose response type is never set reports MESSAGE_RECEIVED. Every other field
	 * starts at null or 0.
	 */
	private int responseType = MessageResponseType.MESSAGE_RECEIVED;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCustomContent() {
		return customContent;
	}

	public void setCustomContent(String customContent) {
		this.customContent = customContent;
	}

	public int getShakeable() {
		return shakeable;
	}

	public void setShakeable(int shakeable) {
		this.shakeable = shakeable;
	}

	public int getBellable() {
		return bellable;
	}

	public void setBellable(int bellable) {
		this.bellable = bellable;
	}

	public int getClearable() {
		return clearable;
	}

	public void setClearable(int clearable) {
		this.clearable = clearable;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}
}
