package com.valrirel.fangyan.widget;

import android.text.InputFilter;

/**
 * Keeps an edit text at most max characters long.
 */
public class LengthFilter extends InputFilter.LengthFilter {

	public LengthFilter(int max) {
		super(max);
	}
}
