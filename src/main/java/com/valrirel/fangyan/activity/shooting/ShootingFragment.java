/*
 * Base class for the shooting Activity's fragments. It keeps the attached ShootingActivity, a
 * title and an IMController, and supplies do-nothing defaults for back handling, recording time,
 * soft input, state and message hooks. onAttach requires the host to be a ShootingActivity, and
 * onDetach drops that reference. setImController registers the fragment as the controller's state
 * listener, so the open and closed callbacks arrive here.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.act.frag.BaseFragment;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.MsgBody;

public class ShootingFragment extends BaseFragment
		implements IMController.StateChangeListener {

	private final String tag = ShootingFragment.class.getSimpleName();

	protected ShootingActivity activity;
	protected String title;
	protected IMController imController;

	public ShootingFragment() {
	}

	/**
	 * The arguments are ignored.
	 */
	public ShootingFragment(Object... args) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(tag, "onCreateView");
		return null;
	}

	public String getTabName() {
		return "拍摄";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(tag, "onAttach");
		// Throws ClassCastException if the host Activity is not a ShootingActivity.
		this.activity = (ShootingActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v(tag, "onDetach");
		this.activity = null;
	}

	@Override
	public void onStateOpened() {

	}

	@Override
	public void onStateClosed() {

	}

	void onStateChanged(int oldState, int newState) {

	}

	void reset() {

	}

	public String getTitle() {
		return title;
	}

	public String getPageName() {
		// Uses the runtime class, so each subclass reports its own name.
		return getClass().getSimpleName();
	}

	/**
	 * True when the fragment took the back key itself.
	 */
	public boolean handleBackPressed() {
		return false;
	}

	/**
	 * Recording time and its limit, in the unit the recorder reports.
	 */
	public void updateTime(int currentTime, int totalTime) {
	}

	public void onSoftInputChanged(boolean show, int inputHeight, int maxHeight) {
	}

	public void onImeVisibilityChanged(boolean visible, int visibleHeight, int screenHeight) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	boolean handleMessage2(MessagePacket packet, MsgBody body) {
		return false;
	}

	void setImController(IMController imController) {
		this.imController = imController;
		// A null controller is stored without registering anything, and this method never detaches
		// the fragment from a previous controller.
		if (imController != null) {
			imController.setStateChangeListener(this);
		}
	}

}
