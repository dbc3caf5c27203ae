/*
 * Holds an adapter, the current index and the view now on show; every move builds a fresh view
 * with adapter.getItem and adds it over the old one. With animation, both views slide vertically
 * by one view height over SCROLL_DURATION ms, and the old view is removed once its slide ends;
 * without animation, the old view is removed at once.
 */
package com.valrirel.fangyan.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Shows one item of its adapter at a time. Moving to another item rolls the new one in from
 * below (from above when going back) while the old one rolls out.
 */
public class WheelView extends FrameLayout {

	private static final int SCROLL_DURATION = 200;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private View itemView;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		removeAllViews();
		// With itemView null, showCurrent adds the first item without any slide or old view to
		// remove.
		itemView = null;
		showCurrent(0, false);
	}

	/**
	 * A cyclic wheel takes indexes outside the range modulo the item count; otherwise they are
	 * ignored.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		// An empty or missing adapter ignores every index and leaves currentItem unchanged.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// The double modulo also maps negative indexes into range. With count 10, index -1
			// gives ((-1 % 10) + 10) % 10 = 9, and index 23 gives 3.
			index = ((index % count) + count) % count;
		}
		// itemView is still null when the adapter was empty at setViewAdapter, so the same index
		// is drawn rather than skipped.
		if (index == currentItem && itemView != null) {
			return;
		}
		int from = currentItem;
		currentItem = index;
		showCurrent(from, animated);
	}

	public void scrollToItem(int index, boolean animated) {
		setCurrentItem(index, animated);
	}

	private void showCurrent(int from, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		final View old = itemView;
		// Items still rolling out from an earlier move go at once.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) != old) {
				removeViewAt(i);
			}
		}
		itemView = adapter.getItem(currentItem);
		addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (old == null) {
			return;
		}
		if (!animated) {
			removeView(old);
			return;
		}
		// Moving to a higher index gives 1: the new view starts one height below itself and the
		// old one leaves one height upward. For example, 3 to 5 rolls up. A cyclic wrap from the
		// last item to 0 counts as going back.
		float direction = currentItem > from ? 1f : -1f;
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, direction,
				Animation.RELATIVE_TO_SELF, 0f);
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -direction);
		in.setDuration(SCROLL_DURATION);
		out.setDuration(SCROLL_DURATION);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted so the removal runs after the animation-end callback has returned, not
				// during it.
				post(new Runnable() {
					@Override
					public void run() {
						removeView(old);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		itemView.startAnimation(in);
		old.startAnimation(out);
	}
}
