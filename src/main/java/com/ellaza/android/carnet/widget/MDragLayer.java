/*
 * ViewPager subclass that adds nothing beyond a constructor taking only a Context.
 */
package com.ellaza.android.carnet.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class MDragLayer extends ViewPager{

	public MDragLayer(Context context) {
		super(context);
	}

}
