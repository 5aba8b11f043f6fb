/*
 * The head unit's screen size and codec mode, filled by parseJson. A key missing from extData
 * keeps the current value, so repeated calls merge. For example, parsing {width:800} and then
 * {height:480} leaves width 800 and height 480.
 */
package com.meldeza.android.welink.model;

import org.json.JSONObject;

/**
 * The head unit's screen and codec capability from the onHuReady extData.
 */
public class VideoConfig {
	private int width;
	private int height;
	private int codecMode;

	public void parseJson(JSONObject extData) {
		width = extData.optInt("width", width);
		height = extData.optInt("height", height);
		codecMode = extData.optInt("codecMode", codecMode);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getCodecMode() {
		return codecMode;
	}
}
