package com.valrirel.fangyan.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * Shows the video detail page whose address comes in the "url" extra, in a
 * DiscoverVideoDetailFragment.
 */
public class DiscoverVideoDetailActivity extends BaseFragmentActivity {

    private DiscoverVideoDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);
        detailFragment = (DiscoverVideoDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fl_base_root);
        if (detailFragment != null) {
            return;
        }
        detailFragment = new DiscoverVideoDetailFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_base_root, detailFragment);
        ft.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment reads the url from the current intent when it reloads.
        setIntent(intent);
        detailFragment.reload();
    }
}
