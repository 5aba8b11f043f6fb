/*
 * Stored message holding customContent as raw text and customContentBean as an object. The setters
 * are independent, so changing one does not update the other, and a caller must keep the two
 * consistent.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * One stored message (messageType 0 WeChat, 1 SMS); count is the need-read flag.
 */
public class PushMessageBean {
	/**
	 * messageId is a string, so identity checks need equals.
	 */
	private String messageId;
	/**
	 * messageType is an int code, and a fresh instance reads 0, the first of the two types, until
	 * it is set.
	 */
	private int messageType;
	private String apiKey;
	private String packageName;
	private String title;
	private String icon;
	private String content;
	private String customContent;
	private CustomContentBean customContentBean;
	/**
	 * count is an int flag, so a fresh instance reads 0 until setCount runs.
	 */
	private int count;
	private int sourceType;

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

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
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

	public CustomContentBean getCustomContentBean() {
		return customContentBean;
	}

	public void setCustomContentBean(CustomContentBean customContentBean) {
		this.customContentBean = customContentBean;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
}
