/*
 * A recording activity tied to a task. It loads the task extras before the parent's onCreate runs.
 * When a task id is present, it tags each submitted record with that id and the task type before
 * the parent submits the record.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Intent;
import android.os.Bundle;

import com.valrirel.fangyan.core.db.RecordFile;

public class TaskVodActivity extends VodActivity implements TaskActivity{

    private static final String TAG2  = "TaskVodActivity";
    protected String taskName;
    protected int taskType;
    protected String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadTaskExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void submitRecord(RecordFile recordFile) {
        if (getShootingTaskId() != null) {
            // The type is passed as text, so type 3 becomes "3". A missing extra gives 0, which
            // becomes "0".
            recordFile.setTaskIdInfo(getShootingTaskId(), getTaskType() + "");
        }
        super.submitRecord(recordFile);
    }


    @Override
    public void loadTaskExtras() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("EXTRA_TASKID");
        taskName = intent.getStringExtra("EXTRA_TASK_NAME");
        taskType = intent.getIntExtra("EXTRA_TASK_TYPE", 0);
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
