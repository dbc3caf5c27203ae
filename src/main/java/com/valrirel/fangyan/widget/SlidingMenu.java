/*
 * A horizontal scroll view used as a two-part menu. Its first child must be a ViewGroup: that
 * group's first child is stretched to the view's width, and its second child is the panel revealed
 * by scrolling right by the panel's width. The view with id menu_toggle opens and closes the panel
 * with a turning animation. Every other leaf view's click goes to MenuClickListener. onLayout
 * re-applies the open or closed scroll position, and touches are swallowed, so only the toggle and
 * the public methods move the menu.
 */
package com.valrirel.fangyan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

public class SlidingMenu extends HorizontalScrollView implements
		View.OnClickListener {

	private static final String TAG = SlidingMenu.class.getSimpleName();
	private boolean opened;
	private View toggleView;
	private View menuPanel;
	private MenuClickListener menuClickListener;
	private MenuSlidingListener menuSlidingListener;

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Without a child there is nothing to wire, and toggleView and menuPanel stay null.
		if (getChildCount() == 0) {
			return;
		}

		toggleView = findViewById(R.id.menu_toggle);
		if (toggleView != null) {
			toggleView.setOnClickListener(this);
			View child = getChildAt(0);
			if(child instanceof ViewGroup){
				// The panel is the second child of the root container; with fewer than two
				// children it is null, and showMenu then does not scroll.
				menuPanel = ((ViewGroup)child).getChildAt(1);
			}
			// Listeners are bound only when a toggle exists; without one, no menu item reports
			// clicks.
			bindClickListeners(child);

		} else {
			Log.e(TAG, "no toggle item with id R.id.menu_toggle");
		}
	}

	/**
	 * Bind click listener in recursion.
	 * 
	 * @param parent
	 */
	private void bindClickListeners(View parent) {
		if (parent instanceof ViewGroup) {
			int count = ((ViewGroup) parent).getChildCount();
			// Only leaves get listeners: ViewGroups are descended into but not bound, and the
			// toggle is skipped because onFinishInflate already bound it.
			for (int i = count - 1; i >= 0; i--) {
				View child = ((ViewGroup) parent).getChildAt(i);
				bindClickListeners(child);
			}
		} else if (parent instanceof View) {
			if(parent != toggleView)
				parent.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == toggleView) {
			// toggle returns the new state, which sets both the animation direction and the value
			// passed to the sliding listener.
			final boolean opened = toggle();
			animateToggle(view, opened);
			if (menuSlidingListener != null) {
				menuSlidingListener.onMenuToggled(opened);
			}
		} else if (menuClickListener != null) {
			menuClickListener.onItemClick(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When no too-small flag is set, the top menu's width is forced to this view's width and
		// measurement is rerun, so the top menu fills exactly one screen. For example, a 1080 px
		// view makes the top menu 1080 px wide. The first child must be a ViewGroup or the cast
		// throws.
		if (getMeasuredState() == 0 && getChildCount() > 0) {
			ViewGroup panel = (ViewGroup) getChildAt(0);
			View topMenu = panel.getChildAt(0);
			ViewGroup.LayoutParams params = topMenu.getLayoutParams();
			if (params.width != getMeasuredWidth()) {
				params.width = getMeasuredWidth();
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Re-applying the scroll after every layout keeps the panel where its state says, using
		// the panel width measured in this pass.
		if (opened) {
			showMenu();
		} else {
			hideMenu();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch without calling super, so dragging never scrolls; the menu moves
		// only through open, close and toggle.
		return true;
	}

	public void open() {
		if (!opened) {
			showMenu();
		}
	}

	private void showMenu() {
		// The scroll distance equals the panel's measured width; for example, a 300 px panel
		// scrolls to x=300 to bring it fully into view.
		if(menuPanel != null)
			smoothScrollTo(menuPanel.getMeasuredWidth(), 0);
		opened = true;
	}

	public void close() {
		if (opened) {
			hideMenu();
		}
	}

	private void hideMenu() {
		smoothScrollTo(0, 0);
		opened = false;
	}

	public boolean toggle() {
		if (opened) {
			close();
		} else {
			open();
		}
		return opened;
	}

	public void setMenuClickListener(MenuClickListener listener) {
		this.menuClickListener = listener;
	}

	public void setMenuSlidingListener(MenuSlidingListener listener) {
		this.menuSlidingListener = listener;
	}

	private void animateToggle(View view, boolean opened) {
		Rotate3dAnimation anim;
		if (opened) {
			// Animates from 0 to 180 when opening and from 180 to 0 when closing, over 100 ms;
			// fillAfter keeps the end angle while the menu stays in that state.
			anim = new Rotate3dAnimation(0, 180, 0.0f, false);
		} else {
			anim = new Rotate3dAnimation(180, 0, 0.0f, false);
		}
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(100);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	public interface MenuClickListener {
		/**
		 * onClick ignores the returned boolean.
		 */
		public boolean onItemClick(View v);
	}

	public interface MenuSlidingListener {
		public void onMenuToggled(boolean open);
	}
}
