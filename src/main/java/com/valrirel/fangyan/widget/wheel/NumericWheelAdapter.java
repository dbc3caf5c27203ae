package com.valrirel.fangyan.widget.wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Items of a WheelView: the numbers minValue..maxValue, each drawn as a TextView.
 */
public class NumericWheelAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private int textColor = 0xFF585858;
	private int textSize = 24;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * The text of the index-th item, null outside the range.
	 */
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * In sp.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Sets colour, size and centring of an item's view; subclasses add to it.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
	}

	View getItem(int index) {
		TextView view = new TextView(context);
		configureTextView(view);
		view.setText(getItemText(index));
		return view;
	}
}
