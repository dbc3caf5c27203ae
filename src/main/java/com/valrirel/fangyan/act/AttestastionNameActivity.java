/*
 * Shows the real-name attestation screen inside a LoadingPager. The anonymous subclass built in
 * initView makes the pager pull its title view, load result and success view from this activity.
 * loadData returns SUCCESS without doing any work, so loading always ends in the view built by
 * AttestastionHolder. The pager's lifecycle hooks are forwarded from onCreate and onDestroy.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.holder.AttestastionHolder;
import com.valrirel.fangyan.act.holder.BaseHolder;
import com.valrirel.fangyan.act.holder.CommonTitleHolder;
import com.valrirel.fangyan.act.view.LoadingPager;
import com.valrirel.fangyan.core.util.CommonUtil;

//实名认证
public class AttestastionNameActivity extends BaseActivity implements BaseHolder.OnHolderClickListener {

	private LoadingPager mLoadingPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initData must run after initView, because it uses the pager that initView creates.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLoadingPager.onActivityDestroyed();
	}

	private void initView() {
		mLoadingPager = new LoadingPager(this) {
			@Override
			public View addTitleView() {
				return initTitleView();
			}

			@Override
			public LoadingPager.LoadedResult loadData() {
				return AttestastionNameActivity.this.loadData();
			}

			@Override
			public View initSuccessView() {
				return AttestastionNameActivity.this.initSuccessView();
			}

		};
		setContentView(mLoadingPager);
		// The pager becomes the content view before it is told that the activity was created.
		mLoadingPager.onActivityCreated();
	}

	private void initData() {
		mLoadingPager.asynLoadData(false, false);
	}

	private View initTitleView() {
		CommonTitleHolder commonTitleHolder = new CommonTitleHolder(AttestastionNameActivity.this);
		commonTitleHolder.setDataAndRefreshHolderView(getResources().getString(R.string.attestastion_title));
		commonTitleHolder.setOnholderClickListener(this);
		return commonTitleHolder.mHolderView;
	}

	private LoadingPager.LoadedResult loadData() {
		return LoadingPager.LoadedResult.SUCCESS;
	}

	private View initSuccessView() {
		final AttestastionHolder attestastionHolder = new AttestastionHolder(AttestastionNameActivity.this);
		attestastionHolder.setDataAndRefreshHolderView(null);
		// The holder is handed to the pager as an observer, so the pager passes network changes on
		// to it.
		mLoadingPager.addNetChangerObserver(attestastionHolder);
		return attestastionHolder.mHolderView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title holder routes its clicks here, and only its back button is handled, which
		// closes the screen.
		case R.id.common_title_back:
			finish();
			break;
		}

	}

	public static final void startActivity(Context context) {
		CommonUtil.startActivity(context, new Intent(context, AttestastionNameActivity.class));
	}
}
