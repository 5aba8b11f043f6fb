/*
 * Reacts to the end of page-transition animations on an AppBaseActivity's page stack by trimming
 * pages and notifying them once the animation is over. The directional callback handles ordinary
 * transitions: in direction 1 it pops every page above the current index, and otherwise it tells
 * the page below the current one that it disappeared. The single-argument callback handles the map
 * fade animations, matched by reference against MAnimation's shared instances. Both callbacks read
 * and change the activity's pageObjects list and currentPageIndex directly, and they normally end
 * by clearing the activity's animating flag.
 */
package com.ellaza.android.control;

import android.view.View;
import android.view.animation.Animation;

import com.ellaza.android.model.MAnimation;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.widget.MViewAnimator;

class PageAnimationListener extends
        MViewAnimator.OnAnimatorHelperListener {
    private AppBaseActivity activity;

    PageAnimationListener(AppBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation,
            int inAnimationDirection, int outAnimationDirection) {
        activity.onAnimationFinished(animation, outAnimationDirection);
        int size = activity.pageObjects.size();
        if (inAnimationDirection == 1) {
            size--;
            // Walks from the top down, so each remove(i) leaves the lower indices in place; e.g.
            // with size 5 and current index 2 it removes index 4, then index 3.
            for (int i = size; i > activity.currentPageIndex; i--) {
                PageObject model = activity.pageObjects.get(i);
                model.getPage().viewDidDisappear(outAnimationDirection);
                model.destroy();
                activity.pageObjects.remove(i);
            }
        } else {
            // At index 0 there is no page below, so no page is notified.
            if (activity.currentPageIndex > 0) {
                PageObject model = activity.pageObjects.get(activity.currentPageIndex - 1);
                model.getPage().viewDidDisappear(
                        inAnimationDirection);
            }
        }
        activity.setAnimating(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Matching is by reference, so only the exact MAnimation instances take these branches;
        // any other animation only clears the animating flag.
        if (animation == MAnimation.fade_out_map) {
            activity.getPageObject().getPage()
                    .viewDidAppear(CConfigs.VIEW_FLAG_NONE);
        } else if (animation == MAnimation.fade_out_map1) {
            MViewAnimator mViewAnimator = activity.getViewAnimator();
            mViewAnimator.setInAnimation(null);
            mViewAnimator.setOutAnimation(null);
            int size = activity.pageObjects.size();
            PageObject model = null;
            // Picks the page two below the top only when size-3 is positive: size 5 gives index 2,
            // while size 3 leaves model null.
            if (size - 3 > 0) {
                model = activity.pageObjects.get(size - 3);
            }
            PageObject top = activity.pageObjects.get(size - 1);
            // The current page is given the top page's view position before the pages above it are
            // destroyed, so the top page is read first.
            activity.getPageObject().getPage().viewDidAppear(
                    top.getPage().getMyViewPosition());
            // Destroys and removes every page above the current index, from the top down.
            for (int i = size - 1; i > activity.currentPageIndex; i--) {
                top = activity.pageObjects.get(i);
                top.destroy();
                activity.pageObjects.remove(i);
            }
            // Switches the animator to the chosen page's view and then hides the animator.
            if (model != null)
                mViewAnimator.setDisplayedChild(model.getView(), false, 0,
                        -1);
            mViewAnimator.setVisibility(View.GONE);
        } else {
            if (animation == MAnimation.fade_in_map) {
                activity.onAnimationFinished(animation, activity.getOutPosition());
                int size = activity.pageObjects.size();
                // If the stack is empty or the top page's position differs from the out position,
                // this throws before the animating flag is cleared.
                if (size <= 0
                        || activity.pageObjects.get(size - 1)
                                .getPage().getMyViewPosition() != activity
                                .getOutPosition()) {
                    throw new IllegalArgumentException(
                            "the last Page is not MapPage.");
                }
                activity.getPageObject()
                        .getPage()
                        .viewDidDisappear(CConfigs.VIEW_FLAG_NONE);
                // The top page is taken out of the list here but not destroyed.
                activity.pageObjects.remove(size - 1);
                activity.setAnimating(false);
                return;
            }else if (animation == MAnimation.fade_in_map1) {
                activity.onAnimationFinished(animation, activity.getOutPosition());
                activity.getPageObject()
                        .getPage()
                        .viewDidDisappear(CConfigs.VIEW_FLAG_NONE);
            }
        }
        activity.setAnimating(false);
    }
}
