/*
 * Turns taps on five child buttons into integer commands for one registered listener. After
 * inflation each button gets this view as its click listener, and a tap is mapped by view id to a
 * code that is passed to onCommand.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.valrirel.fangyan.R;

public class ControlPanel extends FrameLayout implements View.OnClickListener {

	private ControlListener listener;

	@SuppressLint("NewApi")
	public ControlPanel(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ControlPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlPanel(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each of these ids must exist among the inflated children, because a missing one makes
		// findViewById return null and the call throws.
		findViewById(R.id.ctrl_up).setOnClickListener(this);
		findViewById(R.id.ctrl_down).setOnClickListener(this);
		findViewById(R.id.ctrl_left).setOnClickListener(this);
		findViewById(R.id.ctrl_right).setOnClickListener(this);
		findViewById(R.id.ctrl_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Without a listener, taps are dropped. Ids not listed below fall through the switch with
		// no effect.
		if (listener != null) {
			// command codes: 0 cancel, 1 up, 2 down, 3 left, 4 right
			switch (view.getId()) {
			case R.id.ctrl_up:
				listener.onCommand(1);
				break;
			case R.id.ctrl_down:
				listener.onCommand(2);
				break;
			case R.id.ctrl_left:
				listener.onCommand(3);
				break;
			case R.id.ctrl_right:
				listener.onCommand(4);
				break;
			case R.id.ctrl_cancel:
				listener.onCommand(0);
				break;
			}
		}
	}

	/**
	 * Package-private, and holds a single listener: a new one replaces the previous one, and null
	 * stops delivery.
	 */
	void setControlListener(ControlListener l) {
		listener = l;
	}

	public interface ControlListener {
		public void onCommand(int command);
	}

}
