/*
 * Passes both standard ViewPager constructors through unchanged, so the pager can be created in
 * code or inflated from a layout.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home page's widget pager (weather, navigation, traffic).
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
