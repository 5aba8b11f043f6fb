/*
 * A ViewAnimator that switches to a given child view, optionally without its configured
 * animations, and reports completion through one listener. The in and out animations are saved
 * before a non-animated switch and restored after it, so later switches still animate.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

/**
 * Holds the page views and shows one of them at a time. When a switch ends, the registered
 * listener gets the two direction values the switch was asked with: at once when no animation
 * runs, else when the in-animation ends.
 */
public class MViewAnimator extends ViewAnimator {

	private OnAnimatorHelperListener helperListener;

	public MViewAnimator(Context context) {
		super(context);
	}

	public MViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAnimatorHelperListener(OnAnimatorHelperListener listener) {
		helperListener = listener;
	}

	/**
	 * Shows child, adding it first when it has no parent. Without animate the switch is
	 * immediate.
	 */
	public void setDisplayedChild(View child, boolean animate,
			final int inAnimationDirection, final int outAnimationDirection) {
		// A child attached to another parent is not added, so indexOfChild returns -1 and no
		// switch happens, though the listener is still told.
		if (child != null && child.getParent() == null) {
			addView(child);
		}
		int index = child == null ? -1 : indexOfChild(child);
		Animation in = getInAnimation();
		Animation out = getOutAnimation();
		if (!animate) {
			// Clearing both animations makes this switch immediate; the saved ones are put back
			// once the switch is done.
			super.setInAnimation(null);
			super.setOutAnimation(null);
		}
		Animation running = null;
		if (index >= 0 && index != getDisplayedChild()) {
			if (animate && in != null) {
				running = in;
				// The listener is attached to the shared in-animation object and removed in
				// onAnimationEnd, so one switch's callback does not fire again for the next
				// switch.
				in.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animation.setAnimationListener(null);
						finish(animation, inAnimationDirection,
								outAnimationDirection);
					}
				});
			}
			setDisplayedChild(index);
		} else if (index >= 0) {
			child.setVisibility(View.VISIBLE);
		}
		if (!animate) {
			super.setInAnimation(in);
			super.setOutAnimation(out);
		}
		// This covers no animation, a missing in-animation, an unknown child and an already-shown
		// child, so the listener hears about every call, not only animated ones.
		if (running == null) {
			finish(null, inAnimationDirection, outAnimationDirection);
		}
	}

	private void finish(Animation animation, int in, int out) {
		if (helperListener != null) {
			helperListener.onAnimationEnd(animation, in, out);
		}
	}

	public static class OnAnimatorHelperListener {
		public void onAnimationEnd(Animation animation,
				int inAnimationDirection, int outAnimationDirection) {
		}

		public void onAnimationEnd(Animation animation) {
		}
	}
}
