package com.valrirel.fangyan.act.view;

import android.animation.Animator;
import android.graphics.Point;
import android.view.View;

/**
 * Opens and closes a {@link FloatingActionMenu}: subclasses animate the items, this class shows
 * them, finishes each item and tracks whether an animation is running.
 */
public abstract class MenuAnimationHandler {

    public enum ActionType {
        OPENING, CLOSING
    }

    protected FloatingActionMenu menu;
    private boolean animating;

    public void setMenu(FloatingActionMenu menu) {
        this.menu = menu;
    }

    /**
     * Shows the items before they are animated out from upPoint.
     */
    public void animateOpen(Point upPoint) {
        if (menu == null) {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }
        for (FloatingActionMenu.Item item : menu.getSubActionItems()) {
            item.view.setVisibility(View.VISIBLE);
        }
    }

    public void animateClose(Point upPoint) {
        if (menu == null) {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }
    }

    /**
     * An opened item stays where its animation left it; a closed one is hidden and set back to
     * its start, ready for the next opening.
     */
    protected void finishItemAnimation(FloatingActionMenu.Item item, ActionType actionType) {
        if (actionType == ActionType.CLOSING) {
            item.view.setVisibility(View.GONE);
            item.view.setTranslationX(0);
            item.view.setTranslationY(0);
            item.view.setRotation(0);
            item.view.setScaleX(1);
            item.view.setScaleY(1);
            item.view.setAlpha(1);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public abstract boolean isOpened();

    protected abstract void setOpened(boolean opened);

    /**
     * Rides on the animation that ends last, to know when the whole menu is done.
     */
    public class LastAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            animating = true;
        }
    }
}
