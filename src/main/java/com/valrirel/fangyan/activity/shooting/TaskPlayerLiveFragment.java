/*
 * Live-task player overlay as a fragment that must be hosted by a TaskPlayerActivity: onAttach
 * casts the host and onDetach clears it, so every handler here needs the fragment attached. The
 * control button toggles the command panel against the activity's own controls. The call and
 * stop_call buttons close the panel and advance the view switcher. Commands 1 to 4 go to the video
 * owner as a CmdMsg, and stop opens a confirm dialog that calls the activity's submitTask and
 * showRatingTips.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.shooting.msg.CmdMsg;

@SuppressLint("InflateParams")
public class TaskPlayerLiveFragment extends Fragment implements
		View.OnClickListener, ControlPanel.ControlListener {

	private final String logTag = TaskPlayerLiveFragment.class.getSimpleName();

	private TaskPlayerActivity activity;
	private ControlPanel controlPanel;
	private TextView titleView;
	private TwoLineTitle title;
	private ViewSwitcher switcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.player_task_live, null);
		title = (TwoLineTitle) view.findViewById(R.id.two_line_title);
		controlPanel = (ControlPanel) view.findViewById(R.id.control_panel);
		titleView = (TextView) view.findViewById(R.id.title);
		switcher = (ViewSwitcher) view.findViewById(R.id.switcher);
		controlPanel.setControlListener(this);
		view.findViewById(R.id.stop).setOnClickListener(this);
		view.findViewById(R.id.call).setOnClickListener(this);
		view.findViewById(R.id.control).setOnClickListener(this);
		view.findViewById(R.id.stop_call).setOnClickListener(this);

		Log.v(logTag, "onCreateView: " + this);
		// Reads the host's video data, which is available here because onAttach runs before
		// onCreateView.
		titleView.setText(activity.getVideoData().desc);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(logTag, "onAttach: " + this);
		this.activity = (TaskPlayerActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v(logTag, "onDetach: " + this);
		activity = null;
	}

	@Override
	public void onClick(View v) {
		// Every button hides the two-line title at once before its own action runs.
		title.hideNow();
		switch (v.getId()) {
		case R.id.stop:
			showStopConfirm();
			break;
		case R.id.control:
			if (controlPanel.getVisibility() == View.INVISIBLE) {
				setViewVisible(controlPanel, true);
				activity.showControls(false);
			} else {
				setViewVisible(controlPanel, false);
				activity.showControls(true);
			}
			break;
		case R.id.call:
			setViewVisible(controlPanel, false);
			// Call and stop_call both step the switcher forward with showNext, so repeated presses
			// cycle through its children.
			switcher.showNext();
			break;
		case R.id.stop_call:
			setViewVisible(controlPanel, false);
			switcher.showNext();
			break;
		}
	}

	@Override
	public void onCommand(int cmd) {
		// 0 closes the panel and restores the activity's controls; 1 to 4 are forwarded; other
		// values are ignored.
		switch (cmd) {
		case 0:
			setViewVisible(controlPanel, false);
			activity.showControls(true);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			sendCmd(cmd);
			break;
		}
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, which is the exact state the control toggle tests
	 * for.
	 */
	private void setViewVisible(View v, boolean visible) {
		if (visible) {
			v.setVisibility(View.VISIBLE);
		} else
			v.setVisibility(View.INVISIBLE);
	}

	private void sendCmd(int cmd) {
		// Addressed to the owner field of the host's video data.
		new CmdMsg(activity.getVideoData().owner, cmd).send();
	}

	public void showStopConfirm() {
		TastConfirmDialogFragment dialog = new TastConfirmDialogFragment(
				new TastConfirmDialogFragment.ConfirmDialogCallBack() {

					@Override
					public void onRightClick(View v) {
						setViewVisible(controlPanel, false);
						activity.submitTask();
						activity.showRatingTips();
					}

					@Override
					public void onLeftClick(View v) {
					}

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				}, getString(R.string.task_confirm_stop_task));
		dialog.show(getFragmentManager(), "confirm");
	}

}
