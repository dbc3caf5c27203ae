/*
 * Switch that ignores drags and needs eight attempts to turn on, while turning off works at once;
 * each earlier attempt shows a tip toast.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.Toast;

public class ModeSwitcher extends Switch {
	private int tapCount = 0;

	public ModeSwitcher(Context context) {
		super(context);
	}

	public ModeSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModeSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public ModeSwitcher(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Consuming ACTION_MOVE keeps a thumb drag from changing the state; taps still reach the
		// superclass.
		if (action == MotionEvent.ACTION_MOVE) {//取消滑动时切换
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		boolean old = isChecked();
		if (old != checked) {
			if (old) {
				super.setChecked(checked);
			} else {
				// Example: attempts 1 to 7 only show the toast, the 8th checks the switch and
				// resets the count to 0.
				tapCount++;
				if (tapCount >= 8) {
					super.setChecked(checked);
					tapCount = 0;
				} else {
					// getContext() must be an Activity, or this cast throws.
					Toast.show((Activity) getContext(), R.string.tip_change_mode);
				}
			}
		}
	}

	public void setCheckedNow(boolean checked, boolean now) {
		// With now set, the tap counter is bypassed.
		if (now) {
			super.setChecked(checked);
		} else {
			setChecked(checked);
		}
	}
}
