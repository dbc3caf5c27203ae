/*
 * Hosts one `WebViewProxy`, inflated from `web_base`, that fills the whole page; every other
 * method passes the call on to that web view.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valrirel.fangyan.R;

public class WebPage extends BasePage {
	private WebViewProxy webView;

	public WebPage(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		initWebView(context);
	}

	public WebPage(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initWebView(context);
	}

	public WebPage(Context context) {
		super(context);
		initWebView(context);
	}

	private void initWebView(Context context) {
		// Inflated with no parent, so the layout params of the XML root are not used; `addView`
		// gives it match_parent in both directions.
		webView = (WebViewProxy) LayoutInflater.from(context).inflate(R.layout.web_base, null);
		addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void resetWebView() {
		webView.refreshInterface();
	}
	
	public WebViewProxy getWebView() {
		return webView;
	}
	
	public void clearWebView() {
		// Child views are removed before `destroy`; the web view cannot be used after this call.
		webView.removeAllViews();
		webView.destroy();
	}
	
	public void setLoadUrl(String loadUrl) {
		webView.setLoadUrl(loadUrl);
	}
	
	public String getLoadUrl() {
		return webView.getLoadUrl();
	}
	
	public void callScript(String method, Object obj) {
		webView.setJSPlugin(method, obj);
	}
}
