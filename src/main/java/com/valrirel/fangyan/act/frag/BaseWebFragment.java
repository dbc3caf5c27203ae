/*
 * Hosts a WebViewProxy and forwards navigation, loading and script calls to it. Every forwarder
 * except setWebViewTitle does nothing, or returns false or null, when the proxy is absent. The
 * page reload script runs on every resume, and the proxy is destroyed on detach. Subclasses that
 * inflate their own layout still get mWebView from a base_web_container view in that layout.
 */
package com.valrirel.fangyan.act.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.WebViewProxy;
import com.valrirel.fangyan.core.util.JsStringUtil;

public class BaseWebFragment extends BaseFragment{
	private static final String TAG = BaseWebFragment.class.getSimpleName();
	protected WebViewProxy mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.web_base, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mWebView = (WebViewProxy) view.findViewById(R.id.base_web_container);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (null != mWebView) {
			// Runs on every resume, including the first, so the page reloads its content each time
			// the fragment returns to the foreground.
			mWebView.callJsMethod(JsStringUtil.getReloadPageJs());
		}

	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		if (null != mWebView) {
			mWebView.destroy();
		}
	}

	public WebViewProxy getWebView(){
		return mWebView;
	}
	
	public boolean goBack(){
		if (mWebView != null) {
			return mWebView.goBack();
		}
		return false;
	}
	
	public void setLoadUrl(String loadUrl) {
		if (mWebView != null) {
			mWebView.setLoadUrl(loadUrl);
		}
	}
	
	public String getLoadUrl() {
		if (mWebView != null) {
			return mWebView.getLoadUrl();
		}
		
		return null;
	}
	
	public void reload(){
		if (mWebView != null) {
			mWebView.reload();
		}
	}
	
	public void refreshWeb() {
		if (mWebView != null) {
			mWebView.refreshInterface();
		}
	}

	public void loadUrl(String url){
		if (null != mWebView) {
			mWebView.loadUrl(url);
		}
	}

	public void setJSPlugin(String interfaceName, Object instance) {
		if (mWebView != null) {
			mWebView.setJSPlugin(interfaceName, instance);
		}
	}

	/**
	 *
	 * @param jsScript 执行的脚本
	 */
	public void callJavaScript(final String jsScript) {
		// Both callJavaScript and callJsMethod hand the string unchanged to the proxy's loadUrl.
		if (null != mWebView) {
			mWebView.loadUrl(jsScript);
		}

	}


	/**
	 *
	 * @param jsMethod 已经转为js的的方法名字符串
	 */
	public void callJsMethod(String jsMethod) {
		if (null != mWebView) {
			mWebView.loadUrl(jsMethod);
		}
	}

	public void setWebViewTitle(TextView tvTitle) {
		// Needs onViewCreated to have run; unlike the other forwarders it has no null guard.
		mWebView.setWebViewTitle(tvTitle);
	}

}
