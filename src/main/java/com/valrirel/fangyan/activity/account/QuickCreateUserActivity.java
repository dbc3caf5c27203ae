package com.valrirel.fangyan.activity.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * Quick sign-up screen opened for a result by the phone check screens: hosts one
 * QuickCreateUserFragment, which finishes the screen when the user is made.
 */
public class QuickCreateUserActivity extends BaseFragmentActivity {

    private QuickCreateUserFragment createFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);
        createFragment = (QuickCreateUserFragment) getSupportFragmentManager().findFragmentById(R.id.fl_base_root);
        if (createFragment != null) {
            return;
        }
        createFragment = new QuickCreateUserFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_base_root, createFragment);
        ft.commit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter in the nickname editor ends the edit.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            createFragment.onEnterKey(event);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
