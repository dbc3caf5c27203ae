/*
 * Shows a task's detail page through a single fragment that survives activity recreation. When the
 * running activity receives a new intent, that intent becomes current and the same fragment
 * reloads from it.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * Task detail page: hosts one TaskDetailFragment, which reads the "taskViewUrl" extra (or the
 * task notification in "msg_json_text").
 */
public class TaskDetailActivity extends BaseFragmentActivity {

    private TaskDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);
        // After recreation the fragment manager has already restored the fragment into
        // fl_base_root, so it is taken back here and a second one is not added.
        detailFragment = (TaskDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fl_base_root);
        if (detailFragment != null) {
            return;
        }
        detailFragment = new TaskDetailFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_base_root, detailFragment);
        ft.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This must come before reload2 so the fragment reads the new intent's extras, not the old
        // ones.
        setIntent(intent);
        detailFragment.reload2();
    }
}
