/*
 * Hosts one CommonWebFragment that shows a page whose title and url come from the intent extras
 * set by launch. onCreate adds the fragment and records the login state. Every onResume runs a
 * reload script in the page and, if the login state changed since it was last recorded, also
 * refreshes the web view. Back presses go to the fragment, and the share API instance is released
 * on destroy.
 */
package com.valrirel.fangyan.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.frag.CommonWebFragment;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.umeng.socialize.UMShareAPI;

public class CommonWebViewActivity extends BaseActivity {
	protected static final String TAG = "CommonWebViewActivity";
	
	public static final String EXTRA_TITLE = "action_title";
	public static final String EXTRA_URL = "action_url";

	private CommonWebFragment webFragment;
	/**
	 * Login state seen at the last check, compared in onResume to catch a login or logout that
	 * happened while another screen was in front.
	 */
	private boolean loggedIn;

	private static final int FRAME_ROOT_ID = R.id.frame_root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.base_fragment_activity);
		addWebFragment();
		loggedIn = FilterUtil.isLogin();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ACTION_WX_LOGIN");

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(webFragment != null){
			// Runs on every resume, including the first one right after onCreate.
			webFragment.callJsMethod(JsStringUtil.getReloadPageJs());
		}
		// Example: the screen opens while logged out, the user logs in on another screen and comes
		// back; the values differ, so the stored state is updated and the page is refreshed once.
		if(loggedIn != FilterUtil.isLogin()){
			if(webFragment != null){
				loggedIn = FilterUtil.isLogin();
				webFragment.refreshWeb();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so the activity does not finish itself here; what back does is left
		// to the fragment.
		if (webFragment != null)
			webFragment.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the stored intent; the existing fragment keeps the title and url it was
		// built with.
		setIntent(intent);
	}

	private void addWebFragment() {
		String title = "", url = "";
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra yields null for a missing extra, so the empty defaults stay only when
			// there is no intent at all.
			title = intent.getStringExtra(CommonWebViewActivity.EXTRA_TITLE);
			url = intent.getStringExtra(CommonWebViewActivity.EXTRA_URL);
		}
		webFragment = new CommonWebFragment(title, url);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(FRAME_ROOT_ID, webFragment);
		ft.commit();
	}
	
	public static void launch(Context context, String title, String url){
		Intent intent = new Intent(context, CommonWebViewActivity.class);
		intent.putExtra(CommonWebViewActivity.EXTRA_TITLE, title);
		intent.putExtra(CommonWebViewActivity.EXTRA_URL, url);
		context.startActivity(intent);
	}

	public static final int LAUNCH_FLAGS = 256;
	public static final String EXTRA_JSON = "EXT_JSON";
}
