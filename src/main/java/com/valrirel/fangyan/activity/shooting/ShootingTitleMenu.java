/*
 * A SlidingMenu subclass that adds no behaviour of its own: each constructor and onFinishInflate
 * forward to SlidingMenu, so toggle wiring, click dispatch and scrolling all come from the parent.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valrirel.fangyan.widget.SlidingMenu;

public class ShootingTitleMenu extends SlidingMenu implements View.OnClickListener {

	private static final String TAG = ShootingTitleMenu.class.getSimpleName();

	public ShootingTitleMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShootingTitleMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShootingTitleMenu(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// The super call must stay, because SlidingMenu finds R.id.menu_toggle and binds the click
		// listeners there.
		super.onFinishInflate();
	}

}
