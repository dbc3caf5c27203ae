/*
 * Prepare screen for recording: the start button asks the hosting activity to begin shooting, and
 * each view creation applies the screen settings.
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
import com.valrirel.fangyan.http.data.GetLiveUrlData;

@SuppressLint("InflateParams")
public class NoTaskPrepareVodFragment extends NoTaskShootingFragment {
	private final String TAG = NoTaskPrepareVodFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.shooting_no_task_vod_prepare, null);

		root.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts shooting with false and a null GetLiveUrlData, typed by the cast.
				activity.startShooting(false, (GetLiveUrlData) null);
			}
		});

		Log.v(TAG, "onCreateView");
		// Runs every time the view is created, not only the first time.
		PhoneUtils.applyScreenSettings(activity);
		return root;
	}

	@Override
	public String getPageName() {
		return "无任务录制准备";
	}
}
