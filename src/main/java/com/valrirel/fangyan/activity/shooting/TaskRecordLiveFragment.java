/*
 * Overlay shown while shooting a live task: stop ends live shooting through the host, flash
 * toggles the light, camera switches cameras, and a second control panel shows the user's avatar.
 * The flash view may be absent from the layout; only when present does it get a listener and an
 * initial state from the host.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;

@SuppressLint("InflateParams")
public class TaskRecordLiveFragment extends TaskShootingFragment implements
		View.OnClickListener {

	private final String logTag = TaskRecordLiveFragment.class.getSimpleName();

	private TwoLineTitle title;
	private ControlPanel2 controlPanel2;
	private View flashView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shooting_task_live_record, null);
		title = (TwoLineTitle) view.findViewById(R.id.two_line_title);
		controlPanel2 = (ControlPanel2) view.findViewById(R.id.control_panel_2);
		flashView = (View) view.findViewById(R.id.flash);
		view.findViewById(R.id.stop).setOnClickListener(this);
		// Call is routed to onClick, where no case matches it, so a click only hides the title.
		view.findViewById(R.id.call).setOnClickListener(this);
		view.findViewById(R.id.camera).setOnClickListener(this);
		if (flashView != null) {
			flashView.setOnClickListener(this);
			activity.updateFlash(flashView);
		}
		Log.v(logTag, "onCreateView: " + this);
		controlPanel2.showAvatar(AppGlobalInfor.sUserAccount.avatar);
		return view;
	}

	@Override
	public String getPageName() {
		return "任务直播";
	}

	@Override
	public void onClick(View v) {
		// Any handled click first hides the two-line title.
		title.hideNow();
		switch (v.getId()) {
		case R.id.stop:
			activity.stopShooting(true, true);
			break;
		case R.id.flash:
			activity.toggleFlash(v);
			break;
		case R.id.camera:
			activity.switchCamera();
			// The flash view is refreshed after switching so its state follows the newly selected
			// camera.
			activity.updateFlash(flashView);
			break;
		}
	}

}
