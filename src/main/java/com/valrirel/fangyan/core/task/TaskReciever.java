/*
 * Routes two broadcast actions to a TaskCallback. The schedule action passes the taskId extra to
 * launchTaskScheduleWeb, and the reload action calls reloadTaskList. Broadcasts with other
 * actions, or that arrive before setCallback, are ignored.
 */
package com.valrirel.fangyan.core.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TaskReciever extends BroadcastReceiver {
	private static String TASKID = "taskId";
	private TaskCallback mCallback;
	private String mJjsPatten = "javascript:FangYanWebAPI(\"param\")";// url pattern

	public void setCallback(TaskCallback callback) {
		this.mCallback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.valrirel.fangyan.task.schedule"
				.equals(intent.getAction())) {
			if (mCallback != null) {
				// If the extra is absent, getStringExtra gives null and null is passed on.
				mCallback.launchTaskScheduleWeb(intent.getStringExtra(TASKID));
			}
		} else if ("com.valrirel.fangyan.task.reload"
				.equals(intent.getAction())) {
			if (mCallback != null) {
				mCallback.reloadTaskList();
			}
		}
	}

	public interface TaskCallback {
		public void launchTaskScheduleWeb(String url);

		public void reloadTaskList();
	}
}
