/*
 * Shows the account page in a single fragment and gives that fragment the first say on the back
 * key before the screen handles it.
 */
package com.valrirel.fangyan.act;

import android.os.Bundle;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.frag.AccountFragment;

/**
 * The account page: hosts AccountFragment, whose web page the back key leaves by closing this
 * screen.
 */
public class AccountActivity extends BaseActivity {

	private AccountFragment mAccountFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
		// After a recreation the fragment manager has already restored the fragment, so it is
		// reused rather than added a second time.
		mAccountFragment = (AccountFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
		if (mAccountFragment == null) {
			mAccountFragment = new AccountFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frame_content, mAccountFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// When the fragment returns true the press is consumed and the screen stays open.
		if (mAccountFragment != null && mAccountFragment.onBackPressed())
			return;
		super.onBackPressed();
	}
}
