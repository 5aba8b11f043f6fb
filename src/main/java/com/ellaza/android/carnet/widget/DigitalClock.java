/*
 * Adds no behaviour of its own, and both constructors pass straight to TextClock, which formats
 * and refreshes the time.
 */
package com.ellaza.android.carnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * Text showing the current time, kept up to date.
 */
public class DigitalClock extends TextClock {

	public DigitalClock(Context context) {
		super(context);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
