/*
 * Shows a LabelFragment inside R.id.fl_base_root. When a touch reaches the activity itself, it
 * clears the fragment's selection or edit state and hides the soft keyboard. The lifecycle
 * overrides other than onCreate only call through to the superclass.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;

public class LabelActivity extends BaseFragmentActivity {

    private LabelFragment labelFragment;
    InputMethodManager inputMethodManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the fragment manager from restoring
        // earlier fragments, so only the fragment added below is shown.
        super.onCreate(null);
        setContentView(R.layout.shooting_label);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        showLabelFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showLabelFragment() {

        labelFragment = new LabelFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_base_root, labelFragment);
        ft.commit();

    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach this method. labelFragment is assigned in
		// onCreate, before any touch can arrive.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			labelFragment.resetSelection();
			 // getCurrentFocus() can be null when nothing has focus, so it is checked before its
			 // window token is read.
			 if (getCurrentFocus() != null
                     && getCurrentFocus().getWindowToken() != null) {
                 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                         .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
             }
		}
		return super.onTouchEvent(event);
	}

   
}
