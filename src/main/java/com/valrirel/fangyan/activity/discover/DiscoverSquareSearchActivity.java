/*
 * Hosts one DiscoverSquareSearchFragment in fl_base_root of the shared layout; start opens the
 * screen from any context.
 */
package com.valrirel.fangyan.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * Search screen of the square: hosts one DiscoverSquareSearchFragment.
 */
public class DiscoverSquareSearchActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);
        // A fragment restored after recreation is already in place, so none is added twice.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_base_root) != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_base_root, new DiscoverSquareSearchFragment());
        ft.commit();
    }

    /**
     * Builds an explicit intent with no extras or flags and starts it from the given context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DiscoverSquareSearchActivity.class);
        context.startActivity(intent);
    }
}
