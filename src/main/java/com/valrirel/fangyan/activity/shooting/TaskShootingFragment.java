/*
 * Base for task shooting fragments. It keeps the hosting TaskShootingActivity while attached and
 * clears it on detach. The two-argument timer callback is narrowed to updateTime(int sec), which,
 * like onRecordStop, does nothing here.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;

import com.weldevel.base.utils.Log;

public class TaskShootingFragment extends ShootingFragment {
	private final String tag = TaskShootingFragment.class.getSimpleName();
	protected TaskShootingActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(tag, "onAttach");
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		this.activity = (TaskShootingActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v(tag, "onDetach");
		this.activity = null;
	}

	/**
	 * The recorder's timer reaches the step as updateTime(int).
	 */
	@Override
	public void updateTime(int currentTime, int totalTime) {
		updateTime(currentTime);
	}

	void updateTime(int sec) {
	}

	void onRecordStop() {
	}
}
