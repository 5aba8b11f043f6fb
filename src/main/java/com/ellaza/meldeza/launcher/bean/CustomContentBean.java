/*
 * Carries a message id, an auxiliary string and a long time through plain getters and setters;
 * nothing checks values, so unset strings stay null and time stays 0.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * 消息透传体Bean
 */
public class CustomContentBean {
	/**
	 * 消息id
	 */
	private String appMessageId;
	/**
	 * 辅助字段
	 */
	private String assistField;
	/**
	 * 消息时间
	 */
	private long time;
	
	public String getAppMessageId() {
		return appMessageId;
	}
	public void setAppMessageId(String appMessageId) {
		this.appMessageId = appMessageId;
	}
	public String getAssistField() {
		return assistField;
	}
	public void setAssistField(String assistField) {
		this.assistField = assistField;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

}
