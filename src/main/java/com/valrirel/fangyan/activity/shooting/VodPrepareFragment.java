/*
 * Prepare screen shown before a recording starts. Its buttons forward to the host VodActivity to
 * start recording, go back, switch camera or toggle the flash.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.http.data.LiveData;

/**
 * 准备状态
 *
 */
@SuppressLint("InflateParams")
public class VodPrepareFragment extends VodFragment implements View.OnClickListener {

	private final String tag = VodPrepareFragment.class.getSimpleName();
	private View flashButton;

	public VodPrepareFragment() {}

	public VodPrepareFragment(Object... args) {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.shooting_vod_prepare, null);
		layout.findViewById(R.id.start).setOnClickListener(this);
		layout.findViewById(R.id.back).setOnClickListener(this);
		layout.findViewById(R.id.camera).setOnClickListener(this);
		flashButton = layout.findViewById(R.id.flash);
		flashButton.setOnClickListener(this);
		Log.v(tag, "onCreateView");
		// vodActivity is set in onAttach, which runs before onCreateView, so it is available here.
		PhoneUtils.openGps(this.vodActivity);
		return layout;
	}

	@Override
	public String getTitle() {
		return "录制准备";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			// Start goes through onLiveDataReceived with null data; VodActivity's override does
			// not read the argument and checks time and space before recording.
			vodActivity.onLiveDataReceived((LiveData) null);
			break;
		case R.id.back:
			vodActivity.onBackPressed();
			break;
		case R.id.camera:
			vodActivity.switchCamera();
			// The flash button is refreshed after switching so that it reflects the newly selected
			// camera.
			vodActivity.updateFlashButton(flashButton);
			break;
		case R.id.flash:
			vodActivity.toggleFlash(v);
			break;
		}
	}
}
