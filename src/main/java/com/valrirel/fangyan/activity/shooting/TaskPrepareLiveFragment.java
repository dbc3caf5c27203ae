/*
 * Shows a "live prepared" status and, 2000 ms after the view is created, asks the host to start
 * live shooting with a null live URL. The start is posted on a handler owned by the fragment, and
 * onDestroyView removes every pending callback so a destroyed view cannot start shooting later.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.http.data.GetLiveUrlData;

@SuppressLint("InflateParams")
public class TaskPrepareLiveFragment extends TaskShootingFragment {

	private final String logTag = TaskPrepareLiveFragment.class
			.getSimpleName();

	private Handler handler = new Handler();
	private TextView statusView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shooting_task_live_prepare, null);
		statusView = (TextView) view.findViewById(R.id.status);
		Log.v(logTag, "onCreateView: " + this);
		statusView.setText(R.string.task_live_prepared);
		scheduleLiveStart(null);
		return view;
	}

	@Override
	public String getPageName() {
		return "任务直播准备";
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The runnable rechecks the host because it may be detached or finishing once the delay ends;
	 * the only caller here passes null.
	 */
	private void scheduleLiveStart(final GetLiveUrlData liveUrl) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (activity == null || activity.isFinishing())
					return;
				activity.startShooting(true, liveUrl);
			}
		}, 2000);
	}

}
