/*
 * Wraps the array of Content entries; it stays null until set and is returned as the same array,
 * not a copy.
 */
package com.ellaza.meldeza.launcher.model;

/**
 * Route TMC answer.
 */
public class TmcObj {
	private Content[] content;

	public Content[] getContent() {
		return content;
	}

	public void setContent(Content[] content) {
		this.content = content;
	}
}
