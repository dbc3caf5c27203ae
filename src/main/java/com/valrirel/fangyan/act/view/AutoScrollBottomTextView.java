/*
 * A TextView whose setContextText sets new text and then scrolls so that the last line stays in
 * view.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoScrollBottomTextView extends TextView {

	public AutoScrollBottomTextView(Context context) {
		super(context);
	}

	public AutoScrollBottomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollBottomTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setContextText(CharSequence text) {
		super.setText(text);
		refreshView();
	}

	private void refreshView() {
		// Text height plus one spare line: 10 lines of 40 px in a 300 px view give 440, so it
		// scrolls to 140; shorter text leaves the scroll position unchanged.
		int offset = getLineCount() * getLineHeight() + getLineHeight();
		if (offset > getHeight())
			scrollTo(0, offset - getHeight());
	}

}
