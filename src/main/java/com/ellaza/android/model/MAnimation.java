/*
 * Four 300 ms alpha fades, two in and two out. Each pair has the same effect but separate static
 * instances, so comparing by identity can tell them apart, and every caller reuses these same
 * objects.
 */
package com.ellaza.android.model;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades of a page that lives outside the page animator (a map page); PageAnimationListener
 * tells them apart by identity.
 */
public class MAnimation {
	public static Animation fade_in_map = fade(0f, 1f);
	public static Animation fade_in_map1 = fade(0f, 1f);
	public static Animation fade_out_map = fade(1f, 0f);
	public static Animation fade_out_map1 = fade(1f, 0f);

	private static Animation fade(float from, float to) {
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(300);
		return animation;
	}
}
