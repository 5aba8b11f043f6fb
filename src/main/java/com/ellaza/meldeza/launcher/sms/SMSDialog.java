/*
 * Immutable holder: all four strings are fixed in the constructor and only read afterwards, and
 * their formats are not checked here.
 */
package com.ellaza.meldeza.launcher.sms;

/**
 * What the message toast shows beside a spoken SMS: sender, date (yyyy/MM/dd), time (HH:mm) and
 * icon path.
 */
public class SMSDialog {
	private String name;
	private String date;
	private String time;
	private String icon;

	public SMSDialog(String name, String date, String time, String icon) {
		this.name = name;
		this.date = date;
		this.time = time;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getIcon() {
		return icon;
	}
}
