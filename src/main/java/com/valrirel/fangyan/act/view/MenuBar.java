/*
 * Two-button bar that keeps one of its image buttons selected and reports each change.
 * onFinishInflate looks up the left and right buttons among the inflated children and routes their
 * clicks to onClick. onClick swaps the selected state and calls the listener with TYPE_BTN_LEFT or
 * TYPE_BTN_RIGHT. The listener must be set before loadDefaultView; otherwise that click is dropped
 * and nothing is selected.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrirel.fangyan.R;

public class MenuBar extends LinearLayout implements View.OnClickListener {
	public static final int TYPE_BTN_LEFT = 1;
	public static final int TYPE_BTN_RIGHT = 2;
	private ImageView mBtnLeft;
	private ImageView mBtnRight;
	private MenuListener mListener;
	private View mCurrentView;

	public MenuBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuBar(Context context) {
		super(context);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mBtnLeft = (ImageView) findViewById(R.id.img_menubar_left);
		mBtnRight = (ImageView) findViewById(R.id.img_menubar_right);

		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
	}

	/**
	 * 加载默认设置的视图
	 */
	public void loadDefaultView() {
		// Selects the left button as if it had been tapped.
		onClick(mBtnLeft);
	}

	@Override
	public void onClick(View v) {
		// A missing listener also drops the click, leaving the selection unchanged.
		if (mListener == null || mCurrentView == v) {
			// 如果点击没变化,则不作处理
			return;
		}

		// 之前的状态更改为未处于选中状态
		if (mCurrentView != null) {
			mCurrentView.setSelected(false);
		}

		// 当前状态处于选中状态
		v.setSelected(true);

		switch (v.getId()) {
			case R.id.img_menubar_left:
				mListener.onMenuChanged(v, MenuBar.TYPE_BTN_LEFT);
				break;
			case R.id.img_menubar_right:
				mListener.onMenuChanged(v, MenuBar.TYPE_BTN_RIGHT);
				break;
		}

		// Recorded after the listener call, so a later tap on the same button is ignored.
		mCurrentView = v;
	}

	public void setMenuListener(MenuListener listener) {
		mListener = listener;
	}

	public interface MenuListener {
		/**
		 * 点击某一个菜单后回调
		 *
		 * @param v    当前点击的菜单按钮
		 * @param type 当前点击的菜单类型TYPE_BTN_LEFT/TYPE_BTN_RIGHT
		 */
		public void onMenuChanged(View v, int type);
	}
}
