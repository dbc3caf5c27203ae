package com.valrirel.fangyan.activity.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

/**
 * Pay screen: hosts PayMainFragment, which shows the top-up page (or the withdraw page when the
 * "ACTION_BIND" extra is true). The top-up page reads "ACTION_ISLACK", "ERR_MES" and
 * "ACTION_AMOUNT", and sets result 1 after a payment.
 */
public class PayActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null drops the saved state: PayMainFragment adds its pages again, with their modules.
        super.onCreate(null);
        setContentView(R.layout.base_fragment_activity);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_base_root, new PayMainFragment());
        ft.commit();
    }
}
