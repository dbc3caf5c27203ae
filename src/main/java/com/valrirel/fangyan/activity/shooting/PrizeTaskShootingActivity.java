/*
 * A shooting screen that ties a capture to a task passed in the intent, building on
 * NoTaskShootingActivity. It reads the task id and name before the parent's onCreate runs, tags
 * each ready record file with the task id, and, when a live stream is ready, submits the task with
 * the stream's vid before deferring to the parent.
 */
package com.valrirel.fangyan.activity.shooting;

import android.os.Bundle;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.http.TaskApi;
import com.valrirel.fangyan.http.data.GetLiveUrlData;

import java.util.Map;

public class PrizeTaskShootingActivity extends NoTaskShootingActivity {
	protected String taskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the parent's setup already sees taskId and vid; a missing
		// task name becomes an empty string.
		taskId = getIntent().getStringExtra("EXTRA_TASKID");
		vid = getIntent().getStringExtra("EXTRA_TASK_NAME") == null ? ""
				: getIntent().getStringExtra("EXTRA_TASK_NAME");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRecordFileReady(RecordFile task) {
		if (taskId != null) {
			// Keeps the record's existing task type and adds only the task id.
			task.setTaskIdInfo(taskId, task.taskType);
		}
		super.onRecordFileReady(task);
	}

	@Override
	protected boolean onStreamReady(boolean liveType, GetLiveUrlData urlData) {
		// Only live streams with a task id are submitted; the response is ignored and the parent's
		// result is always returned.
		if (!liveType)
			;
		else {
			if (taskId != null) {
				TaskApi.getInstance(this).submitVideoTask(new OnRequestListener() {

					@Override
					public void onResponse(String path, int method,
							Object data, int responseCode, Request req,
							Map<String, String> headers) {

					}
				}, taskId, urlData.vid);
			}
		}
		return super.onStreamReady(liveType, urlData);
	}
}
