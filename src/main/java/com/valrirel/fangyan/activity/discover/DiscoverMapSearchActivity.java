/*
 * Hosts one DiscoverMapSearchFragment in fl_base_root of the shared base_fragment_activity layout.
 */
package com.valrirel.fangyan.activity.discover;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * Search screen of the map: hosts one DiscoverMapSearchFragment, which loads the map search page.
 */
public class DiscoverMapSearchActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);
        // After a recreation the fragment manager has already restored the fragment; adding
        // another would stack a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_base_root) != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_base_root, new DiscoverMapSearchFragment());
        ft.commit();
    }
}
