package com.valrirel.fangyan.activity.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * Withdraw web page: a back image (img_back, wired by the fragment) over a PayDrawalWebFragment
 * that loads the "action_url" extra.
 */
public class PayDrawalWebActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_drawal_web_activity);
        if (getSupportFragmentManager().findFragmentById(R.id.frame_content) != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame_content, new PayDrawalWebFragment());
        ft.commit();
    }
}
