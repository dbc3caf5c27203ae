/*
 * Hosts TaskPublishFragment in fl_base_root. It sends the back key to the fragment's exit
 * confirmation and refreshes the fragment's wallet balance when a launched activity returns result
 * code 1.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

public class TaskPublishActivity extends BaseFragmentActivity
{

    protected static final String TAG = TaskPublishActivity.class.getSimpleName();
    private TaskPublishFragment publishFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);
        initFragment();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    private void initFragment()
    {
        // After recreation the fragment manager has already restored the fragment, so the existing
        // one is reused instead of a second one being added.
        publishFragment = (TaskPublishFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_base_root);
        if (publishFragment != null)
        {
            return;
        }
        publishFragment = new TaskPublishFragment();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fl_base_root, publishFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the fragment's exit confirmation. The activity finishes
        // only through that dialog's confirm button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            publishFragment.showConfirmDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 triggers a balance refresh, and requestCode is not checked, so any
        // launched activity that returns 1 causes one.
        if(1 == resultCode){
            Log.e("star","requestCode");
            publishFragment.refreshAmount();
        }
    }
}
