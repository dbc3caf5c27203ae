/*
 * A "me" tab that shows a web page and keeps it current. onCreateView builds the page, creates a
 * MeJavaScript plugin and registers a listener on the shared MessageImp under key 8. onViewCreated
 * then exposes the plugin to page scripts as "MePlugin". The page's refresh script runs on resume,
 * on entering the page, on result code 1 and on each message that listener receives. The listener
 * is removed in onDestroyView, so the registration lasts only as long as the view.
 */
package com.valrirel.fangyan.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.core.me.MeJavaScript;
import com.valrirel.fangyan.core.message.IMessageStub;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

public class MeFragment extends BaseWebFragment{
	private final String TAG = MeFragment.class.getSimpleName(); 

	public static final int PAY_RESULT_CODE = 33;
	
	private String javaObjectName = "MePlugin";
	private MeJavaScript mJsPlugin;
	
	private MessageImp mMessageImp;
	
	public MeFragment(Object... params) {
		super();
	}

	public MeFragment(){
		super();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads the page data; the request code is ignored, and every result
		// still reaches super afterwards.
		if(1 == resultCode){
			Log.e("star", "me  onActivityResult");
			callJsMethod(JsStringUtil.getRefreshJs());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreatePage(inflater, container);
		// MessageImp is a process-wide singleton, so it holds this listener until onDestroyView
		// removes it under the same key.
		mMessageImp = MessageImp.getInstance();
		mMessageImp.addMessageRecievedListener(8, messageListener);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		mMessageImp.removeMessageRecievedListener(8, messageListener);
		super.onDestroyView();
	}
	
	@Override
	public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
		// A null parent means the root's layout params from the XML are not applied here; the base
		// class decides where the view goes.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.task_schedule_fragment, null);
		// The plugin must exist before onViewCreated hands it to setJavaCallback, which works
		// because onCreateView calls this method first.
		mJsPlugin = new MeJavaScript(getActivity());
		String _loadurl =getLoadUrl();
		if(_loadurl!=null)
			setLoadUrl(_loadurl);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Page scripts reach mJsPlugin through the name held in javaObjectName.
		setJavaCallback(javaObjectName, mJsPlugin);
	}

	private String getLoadUrl(){
		// A URL handed in through getNeedLoadUrl wins; when it is empty per StringUtils.isEmpty,
		// the fixed URL_ME page is used instead.
		String url = getNeedLoadUrl();
		if(StringUtils.isEmpty(url)){
			url = AppNetConfig.URL_ME;
		}
		return url;
	}
	
	@Override
	public String getPageTitle() {
		return "我";
	}
	
	@Override
	public int getPageIcon() {
		return R.drawable.menu_item_me;
	}
	
	@Override
	public void onIntoPage() {
		Log.v(TAG, "onIntoPage");
		// Switching back to this tab re-runs the page's refresh script so the shown data is
		// current.
		callJsMethod(JsStringUtil.getRefreshJs());
	}
	
	@Override
	public void onLeavePage() {
		Log.v(TAG, "onLeavePage");
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.v(TAG, "onHiddenChanged hidden:" + hidden);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(TAG, "onAttach");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.v(TAG, "onDetach");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from any other activity also refreshes, independent of the onActivityResult
		// code.
		callJsMethod(JsStringUtil.getRefreshJs());
		Log.v(TAG, "onResume");
	}
	
	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Built once with the fragment, so the same instance is passed to both add and remove and the
	 * removal matches.
	 */
	IMessageStub.MessageRecievedListener messageListener = new IMessageStub.MessageRecievedListener() {
		
		@Override
		public void onMessageReceived(MessageInfor messageInfor) {
			callJsMethod(JsStringUtil.getRefreshJs());
		}
	};

	
}
