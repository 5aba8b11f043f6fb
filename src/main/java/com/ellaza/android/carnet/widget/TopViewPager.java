/*
 * Measures twice when the height is not fixed: first normally so the pager sets up its pages, then
 * with an exact height equal to the tallest child.
 */
package com.ellaza.android.carnet.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose height, unless fixed, wraps its tallest page.
 */
public class TopViewPager extends ViewPager {

	public TopViewPager(Context context) {
		super(context);
	}

	public TopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the first pass lets the pager add its pages
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// EXACTLY means the parent fixed the height, which the first pass has already honoured.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// An UNSPECIFIED height lets each child report its natural height, while the width
				// spec is passed on unchanged.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// Pages measuring 120 and 200 give height 200, so the pager is measured again at
			// exactly 200.
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
