/*
 * Web page that loads the URL passed in the host activity's "action_url" intent extra through
 * BaseWebFragment.setLoadUrl, and wires the host's back image to finish the activity.
 */
package com.valrirel.fangyan.activity.pay;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;

public class PayDrawalWebFragment extends BaseWebFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns onCreatePage directly instead of calling the superclass's onCreateView.
		return onCreatePage(inflater, container);
	}

	private final String TAG = PayDrawalWebFragment.class.getSimpleName();

	private String actionUrl;
	private String pluginName = "TaskDetailPlugin";
	private Handler handler;

	@Override
	public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
		handler = new Handler();
		ViewGroup mView = (ViewGroup) inflater.inflate(R.layout.pay_drawal_web_fragment, null);
		actionUrl =getActivity().getIntent().getStringExtra("action_url");
		Log.e("star","url  : "+actionUrl);
		// Without the extra, no URL is set and nothing is loaded.
		if(actionUrl!= null)
			setLoadUrl(actionUrl);
		return mView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// img_back is looked up in the activity, not the fragment view, so the host layout must
		// contain it.
		getActivity().findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	public String getPageTitle() {
		return "";
	}

	@Override
	public int getPageIcon() {
		return R.drawable.menu_item_task;
	}

	@Override
	public void onIntoPage() {
		Log.v(TAG, "onIntoPage");
	}

	@Override
	public void onLeavePage() {
		Log.v(TAG, "onLeavePage");
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}
}
