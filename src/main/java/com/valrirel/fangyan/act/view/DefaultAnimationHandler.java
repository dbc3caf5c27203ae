/*
 * Animates the sub-action items of a floating menu out from a touch point and back, with one
 * ObjectAnimator per item. Both animateOpen and animateClose call the superclass first. They then
 * stagger the item animators so the item at index 0 starts last, and attach the superclass
 * LastAnimationListener to that index-0 animator. Each item animator also carries a
 * SubActionItemAnimationListener, which passes its item and action type to finishItemAnimation
 * when the animation ends or is cancelled. The open flag lives here and is exposed through the
 * isOpened and setOpened overrides.
 */
package com.valrirel.fangyan.act.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class DefaultAnimationHandler extends MenuAnimationHandler {

	/**
	 * Backing flag for isOpened; it is written only through setOpened.
	 */
	private boolean opened;

	public DefaultAnimationHandler() {
		super();
		setOpened(false);
	}
	private void log(String log){
		Log.i("showLog", log);
	}

	@Override
	public void animateOpen(Point upPoint) {
		super.animateOpen(upPoint);
		setOpened(true);
		// Holds the animator of item 0, which ends last because of the start delays below, so the
		// LastAnimationListener is attached to it after the loop. It stays null when the menu has
		// no items, and then no last-animation callback is registered.
		Animator animatorObject = null;
		log("animateMenuOpening111111");
		for (int i = 0; i < menu.getSubActionItems().size(); i++) {
			// Items start shrunk and invisible so they grow and fade in from nothing; the animator
			// below sets only end values, so it animates from these current values.
			menu.getSubActionItems().get(i).view.setScaleX(0);
			menu.getSubActionItems().get(i).view.setScaleY(0);
			menu.getSubActionItems().get(i).view.setAlpha(0f);
			// The target offset is the item's position relative to the touch point plus half its
			// size; for example x 300, up point x 200 and width 40 give a translation of 120.
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
					(menu.getSubActionItems().get(i).x - upPoint.x)
							+ menu.getSubActionItems().get(i).width / 2);
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
					(menu.getSubActionItems().get(i).y - upPoint.y)
							+ menu.getSubActionItems().get(i).height / 2);
			PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 720);
			PropertyValuesHolder pvhSX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
			PropertyValuesHolder pvhSY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
			PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(View.ALPHA, 1f);
			
			ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(menu.getSubActionItems().get(
					i).view, pvhX, pvhY, pvhR, pvhSX, pvhSY, pvhA);
			animation.setDuration(500);
			// An overshoot tension of 0.9 makes each item pass its target slightly and settle
			// back.
			animation.setInterpolator(new OvershootInterpolator(0.9f));
			animation.addListener(new SubActionItemAnimationListener(menu.getSubActionItems().get(i),MenuAnimationHandler.ActionType.OPENING));
			if (i == 0) {
				animatorObject = animation;
			}
			// The delay counts down with the index: with three items, indices 0, 1 and 2 wait 60,
			// 40 and 20 ms, so the last item leads and item 0 trails. Since every item runs 500
			// ms, item 0 also finishes last.
			animation.setStartDelay((menu.getSubActionItems().size() - i) * 20);
			animation.start();
			log("animateMenuOpening2222");
		}
		if (animatorObject != null) {
			animatorObject
					.addListener(new MenuAnimationHandler.LastAnimationListener());
		}
	}

	@Override
	public void animateClose(Point upPoint) {
		super.animateOpen(upPoint);
		setOpened(true);
		Animator animatorObject = null;
		for (int i = 0; i < menu.getSubActionItems().size(); i++) {

			// Each item moves by the negated open offset while spinning back, shrinking to zero
			// and fading out; timing and stagger match opening, but with a plain
			// accelerate-decelerate curve.
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
					-((menu.getSubActionItems().get(i).x - upPoint.x)
							+ menu.getSubActionItems().get(i).width / 2));
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
					-((menu.getSubActionItems().get(i).y - upPoint.y)
							+ menu.getSubActionItems().get(i).height / 2));
			PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, -720);
			PropertyValuesHolder pvhSX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0);
			PropertyValuesHolder pvhSY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0);
			PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(View.ALPHA, 0f);
			
			ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(menu.getSubActionItems().get(
					i).view, pvhX, pvhY, pvhR, pvhSX, pvhSY, pvhA);
			animation.setDuration(500);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.addListener(new SubActionItemAnimationListener(menu.getSubActionItems().get(i),MenuAnimationHandler.ActionType.CLOSING));
			if (i == 0) {
				animatorObject = animation;
			}
			animation.setStartDelay((menu.getSubActionItems().size() - i) * 20);
			animation.start();
		}
		if (animatorObject != null) {
			animatorObject
					.addListener(new MenuAnimationHandler.LastAnimationListener());

		}
	}
	
	/**
	 * Per-item listener that remembers which item and which direction it belongs to, so the shared
	 * finishItemAnimation can finish that particular item.
	 */
	protected class SubActionItemAnimationListener implements Animator.AnimatorListener{

		private FloatingActionMenu.Item item;
		private ActionType actionType;
		
		public SubActionItemAnimationListener(FloatingActionMenu.Item item,ActionType actionType){
			this.item = item;
			this.actionType = actionType;
		}
		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			finishItemAnimation(item, actionType);
		}

		/**
		 * Cancellation goes to the same finishing call, so an interrupted animation still finishes
		 * its item.
		 */
		@Override
		public void onAnimationCancel(Animator animation) {
			finishItemAnimation(item , actionType);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
		
		
	}
	
	

	@Override
	public boolean isOpened() {
		return opened;
	}

	@Override
	protected void setOpened(boolean opened) {
		this.opened = opened;
	}
}
