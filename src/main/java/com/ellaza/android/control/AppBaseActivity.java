/*
 * Keeps the page stack state that AppActivity reads and changes directly through package-private
 * fields. currentPageIndex is -1 while the stack is empty. getViewAnimator looks up the animator
 * lazily and attaches the listener on first use. When a switch ends, onAnimationFinished removes
 * the views of pages above the current one and tells the current page it appeared.
 */
package com.ellaza.android.control;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.ellaza.android.model.PageObject;
import com.ellaza.android.widget.MViewAnimator;

import java.util.ArrayList;

/**
 * The page stack: pageObjects from the root (index 0) up, currentPageIndex the page on screen.
 * Page views live in the MViewAnimator named by getAnimatorResId; PageAnimationListener finishes
 * each switch.
 */
public abstract class AppBaseActivity extends Activity {

	ArrayList<PageObject> pageObjects = new ArrayList<PageObject>();

	/**
	 * -1 means no page is current.
	 */
	int currentPageIndex = -1;

	private boolean animating;

	private MViewAnimator viewAnimator;

	public abstract int getAnimatorResId();

	public abstract int getOutPosition();

	/**
	 * Called each time a page has become the current one.
	 */
	public void onPageActivity() {
	}

	void setAnimating(boolean animating) {
		this.animating = animating;
	}

	boolean isAnimating() {
		return animating;
	}

	PageObject getPageObject() {
		// Gives null both before the first push and after onDestroy resets the index.
		if (currentPageIndex < 0 || currentPageIndex >= pageObjects.size()) {
			return null;
		}
		return pageObjects.get(currentPageIndex);
	}

	MViewAnimator getViewAnimator() {
		if (viewAnimator == null) {
			// Found by id on first use, so this needs the content view to be set already.
			viewAnimator = (MViewAnimator) findViewById(getAnimatorResId());
			viewAnimator.setOnAnimatorHelperListener(new PageAnimationListener(this));
		}
		return viewAnimator;
	}

	/**
	 * The views of the pages above the current one leave the animator, and the current page is
	 * told it appeared.
	 */
	void onAnimationFinished(Animation animation, int flag) {
		// Walks from the top of the stack down to just above the current page.
		for (int i = pageObjects.size() - 1; i > currentPageIndex; i--) {
			View view = pageObjects.get(i).getView();
			// Only views still inside the animator are removed, and a view hosted elsewhere stays
			// where it is.
			if (view != null && view.getParent() == getViewAnimator()) {
				getViewAnimator().removeView(view);
			}
		}
		PageObject page = getPageObject();
		if (page != null) {
			page.getPage().viewDidAppear(flag);
		}
		// Runs after viewDidAppear, so the page has finished appearing first.
		onPageActivity();
	}
}
