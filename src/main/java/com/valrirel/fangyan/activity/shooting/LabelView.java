/*
 * Arranges children left to right and wraps to a new row when the next child, with its horizontal
 * margins, would pass the width, like a flow of tags. onMeasure groups the children against the
 * parent's size to find the widest row and the sum of row heights. onLayout groups them again
 * against the view's own width, keeps the rows and their heights in two parallel lists, then
 * places each child. After each layout the row count is sent to an optional Handler.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签样式
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LabelView extends ViewGroup {

	/** 所有的行 */
	private List<List<View>> lines = new ArrayList<List<View>>();
	/** 每一行的高度 */
	private List<Integer> lineHeights = new ArrayList<Integer>();
	/**
	 * Set through setHandler; while it is null, no row count is sent after layout.
	 */
	private Handler mHandler;

	public LabelView(Context context) {
		this(context, null);
	}

	public LabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 如果宽高不够则完全容纳不下,但是测量的时候要测量正确
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A child's share of a row is its measured width plus left and right margins, and a row is
		// as high as its tallest child plus vertical margins. Example: width 300 and children
		// 120×40, 120×50, 120×30 give rows 240 and 120 wide, so wrap content measures 240 wide and
		// 50+30=80 high.
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		// 包裹内容的宽高设置
		int width = 0;
		int height = 0;
		// 记录每一行的宽高
		int lineWidth = 0;
		int lineHeight = 0;
		// 得到内部元素的个数
		int cCount = getChildCount();
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// 得到每个子view的宽高
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin
					+ lp.bottomMargin;

			// The child that overflows opens the next row, so the finished row's width and height
			// are folded into the totals first.
			if (lineWidth + childWidth > sizeWidth) {
				// 得到当前的最小宽度
				width = Math.max(width, lineWidth);
				lineWidth = childWidth;
				// 从新开启一行
				// 记录行高
				height += lineHeight;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;

				lineHeight = Math.max(lineHeight, childHeight);
			}
			// No overflow ever closes the last row, so it is added here; with no children both
			// totals stay 0.
			if (i == cCount - 1) {
				// 最后一行
				width = Math.max(width, lineWidth);
				height += lineHeight;

			}

			Log.e("star", "childWidth : " + childWidth + " sizeWidth:"
					+ sizeWidth + " width :" + width);

		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// EXACTLY keeps the parent's size; other modes use the wrapped totals, replacing what
		// super.onMeasure set.
		setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth
				: width, (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight
				: height);
	}

	public int getLine() {

		return lines.size();
	}

	public void setHandler(Handler handler) {

		mHandler = handler;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 当前的viewgroup的宽度
		int width = getWidth();
		int cCount = getChildCount();
		// 重新获取线和高度
		lines.clear();
		// Both lists are rebuilt on every layout and stay index-aligned: entry i of lines and of
		// lineHeights describe the same row.
		lineHeights.clear();

		int lineWidth = 0;
		int lineHeight = 0;
		View child;
		MarginLayoutParams lp;
		// 计算宽高
		// 每一行的view
		List<View> lineViews = new ArrayList<View>();
		int left = 0;
		int top = 0;
		for (int i = 0; i < cCount; i++) {
			child = getChildAt(i);

			lp = (MarginLayoutParams) child.getLayoutParams();

			// 如果已经需要换行
			if (child.getMeasuredWidth() + lineWidth
					+ lp.leftMargin + lp.rightMargin > width) {
				// 记录行高
				lineHeights.add(lineHeight);
				lines.add(lineViews);
				lineWidth = 0;
				lineHeight = child.getMeasuredHeight() + lp.topMargin
						+ lp.bottomMargin;
				lineViews = new ArrayList<View>();
			}
			lineWidth += child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;
			lineHeight = Math.max(
					lineHeight,
					child.getMeasuredHeight() + lp.topMargin
							+ lp.bottomMargin);
			lineViews.add(child);
			invalidateChild(child, new Rect());
		}
		// 记录最后一行
		lineHeights.add(lineHeight);
		// The open row is always stored, so lines holds at least one entry after layout, even with
		// no children.
		lines.add(lineViews);

		int lineNum = lines.size();
		// 遍历所有的lineViews然后布局
		for (int i = 0; i < lineNum; i++) {
			// 每一行的所有的view
			lineViews = lines.get(i);
			lineHeight = lineHeights.get(i);
			left = 0;

			for (int j = 0; j < lineViews.size(); j++) {
				child = lineViews.get(j);

				// GONE children were counted when the rows were formed but are skipped here, so
				// they get no position and add no width.
				if (child.getVisibility() == View.GONE) {
					continue;
				}

				lp = (MarginLayoutParams) child.getLayoutParams();
				// 计算childView的left,top,right,bottom
				int lc = left + lp.leftMargin;
				int tc = top + lp.topMargin;
				int rc = lc + child.getMeasuredWidth();
				int bc = tc + child.getMeasuredHeight();

				child.layout(lc, tc, rc, bc);

				left += child.getMeasuredWidth() + lp.leftMargin
						+ lp.rightMargin;
			}
			// Rows stack by their stored heights, so a shorter child sits at the top of a taller
			// row.
			top += lineHeight;
		}
		if (mHandler != null) {
			int line = getLine();
			line = line == 0 ? 1 : line;
			// dispatchMessage runs the handler synchronously inside onLayout, with code 243 and
			// the row count boxed as the message object.
			mHandler.dispatchMessage(mHandler.obtainMessage(243, line));
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Both generate methods give children MarginLayoutParams, which the casts in onMeasure and
		// onLayout require.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

}
