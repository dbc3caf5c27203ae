package com.valrirel.fangyan.act.frag;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.valrirel.fangyan.act.BaseActivity;

/**
 * Base of the act fragments. Keeps the hosting screen while attached and lets the host ask the
 * fragment about the back press.
 */
public class BaseFragment extends Fragment {

	/**
	 * The hosting screen while attached, null otherwise or when the host is no BaseActivity. The
	 * subclasses read it under three names, all set together.
	 */
	protected BaseActivity activity;
	protected BaseActivity mActivity;
	protected BaseActivity hostActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity) activity;
			this.mActivity = this.activity;
			this.hostActivity = this.activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
		this.mActivity = null;
		this.hostActivity = null;
	}

	/**
	 * @return true when the fragment handled the back press, false to let the host go on.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
