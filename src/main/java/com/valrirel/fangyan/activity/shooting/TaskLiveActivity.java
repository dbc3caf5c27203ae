/*
 * A live activity tied to a task. It reads the task id, name and type from the launch intent
 * before the parent's onCreate runs. When live data arrives for a task whose type is not 2, it
 * reports a video view to the task API and ignores the response. It then passes the data on to the
 * parent.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Intent;
import android.os.Bundle;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.http.GFTaskApi;
import com.valrirel.fangyan.http.data.LiveData;

import java.util.Map;

public class TaskLiveActivity extends LiveActivity implements TaskActivity {

    protected String taskId;

    protected String taskName;
    protected int taskType = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are loaded before super.onCreate, so the task fields are already set during
        // any parent setup.
        loadTaskExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean onLiveDataReceived(LiveData live) {
        if (getShootingTaskId() != null) {
            if (2 != getTaskType()) {
                GFTaskApi.submitVideoView(new OnRequestListener() {
                    @Override
                    public void onResponse(String url, int code, Object o, int id, RequestParams params, Map<String, String> headers) {
                    }
                }, this, getShootingTaskId(), live.vid);
            }
        }

        return super.onLiveDataReceived(live);
    }

    @Override
    public void loadTaskExtras() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("EXTRA_TASKID");
        taskName = intent.getStringExtra("EXTRA_TASK_NAME");
        // A missing type defaults to -1. Since -1 is not 2, a view is still submitted when a task
        // id is present.
        taskType = intent.getIntExtra("EXTRA_TASK_TYPE", -1);
        if (taskName == null) {
            taskName = "";
        }
    }

    @Override
    public String getShootingTaskId() {
        return taskId;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }
    @Override
    public int getTaskType() {
        return taskType;
    }
}
