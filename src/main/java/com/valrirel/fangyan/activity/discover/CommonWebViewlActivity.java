/*
 * Web page screen: onCreate lays out base_fragment_activity and adds a new CommonWebViewFragment
 * to frame_root. onNewIntent only replaces the intent that getIntent returns, so later reads by
 * the fragment see the new extras.
 */
package com.valrirel.fangyan.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * Hosts one CommonWebViewFragment in frame_root. The fragment reads the "url" and "tittle" extras
 * of this screen's intent.
 */
public class CommonWebViewlActivity extends BaseFragmentActivity {

    private CommonWebViewFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With null instead of the saved state, the fragment manager restores no old fragment, so
        // the one added below is the only one.
        super.onCreate(null);
        setContentView(R.layout.base_fragment_activity);
        addWebFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first intent.
        setIntent(intent);
    }

    private void addWebFragment() {
        webFragment = new CommonWebViewFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.frame_root, webFragment);
        ft.commit();
    }
}
