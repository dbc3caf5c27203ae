package com.weldevel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 以LinearLayout排列的列表（不滚动、不复用item）
 */
public class LinearListView extends LinearLayout {

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * item点击监听
	 */
	public interface OnItemClickListener {
		/**
		 * @param parent 列表
		 * @param view 被点击的item
		 * @param position item位置
		 * @param id item id
		 */
		void onItemClick(LinearListView parent, View view, int position, long id);
	}
}
