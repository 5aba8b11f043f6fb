/*
 * ImageView that records the url it currently expects, so that ImageCache can check it through
 * getUrl before setting a bitmap.
 */
package com.ellaza.android.carnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView filled by an ImageCache; it keeps the URL it waits for, so a late image of an
 * older URL is not shown.
 */
public class MyImageView extends ImageView {

	private String url;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageCache(ImageCache cache, String url) {
		this.url = url;
	}

	/**
	 * Package-private, so only widget classes such as ImageCache read it.
	 */
	String getUrl() {
		return url;
	}
}
