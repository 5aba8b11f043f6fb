/*
 * Three string fields, set and read as given; because type is a String, an entry is matched by
 * equals on text such as "9", not by number.
 */
package com.ellaza.meldeza.launcher.model;

/**
 * One living index of the weather report (type "9" is car washing).
 */
public class Indices {
	private String type;
	private String desc;
	private String level;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
