/*
 * Overlay shown while recording a task video: stop ends non-live shooting through the host and
 * flash toggles the light. updateTime, called with the elapsed time, blinks the left drawable of
 * the record-time label, and onRecordStop restores it to full opacity.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

@SuppressLint("InflateParams")
public class TaskRecordVodFragment extends TaskShootingFragment implements
		View.OnClickListener {

	private final String logTag = TaskRecordVodFragment.class.getSimpleName();

	private View flashView;
	/**
	 * Cached on the first updateTime from the label's left compound drawable.
	 */
	private Drawable flashDrawable;
	private TextView label;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shooting_task_vod_record, null);
		flashView = (View) view.findViewById(R.id.flash);
		flashView.setOnClickListener(this);
		activity.updateFlash(flashView);
		view.findViewById(R.id.stop).setOnClickListener(this);
		label = (TextView) view.findViewById(R.id.record_time);
		Log.v(logTag, "onCreateView");
		return view;
	}

	@Override
	public String getPageName() {
		return "任务录制";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop:
			activity.stopShooting(false, true);
			break;
		case R.id.flash:
			activity.toggleFlash(v);
			break;
		}
	}

	@Override
	void updateTime(int sec) {
		super.updateTime(sec);
		// The value is divided by 1000 before the parity test: 2500 gives 2, even, full alpha;
		// 3400 gives 3, odd, hidden.
		if (label != null) {
			if (flashDrawable == null) {
				Drawable[] drawables = label.getCompoundDrawables();
				flashDrawable = drawables[0];
			}
			// blink the left drawable once per second
			flashDrawable.setAlpha((sec / 1000) % 2 == 0 ? 255 : 0);
		}
	}

	@Override
	void onRecordStop() {
		// Restores full alpha so the icon is not left hidden when recording stops during an odd
		// second.
		if (flashDrawable != null)
			flashDrawable.setAlpha(255);
	}

}
