package com.valrirel.fangyan.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * Schedule page of one task: hosts one TaskScheduleFragment, which reads the "taskId" (or "url")
 * extra.
 */
public class TaskScheduleActivity extends BaseFragmentActivity {

    private TaskScheduleFragment scheduleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);
        scheduleFragment = (TaskScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.fl_base_root);
        if (scheduleFragment != null) {
            return;
        }
        scheduleFragment = new TaskScheduleFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_base_root, scheduleFragment);
        ft.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opened single-top: a new task id replaces the intent and the page reloads from it.
        setIntent(intent);
        scheduleFragment.reload();
    }
}
