/*
 * Plain holder: text and url start null and are returned exactly as set, with no checks or
 * parsing.
 */
package com.ellaza.meldeza.launcher.model;

/**
 * One traffic entry of a route TMC answer: text and the picture URL.
 */
public class Content {
	private String text;
	private String url;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
