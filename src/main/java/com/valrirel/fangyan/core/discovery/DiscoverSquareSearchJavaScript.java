/*
 * Bridges JavaScript in a WebView page to the app through methods marked @JavascriptInterface that
 * the page can call. They start an activity with the received string as an extra, toggle the soft
 * keyboard, or pass label details on to displayCommonView from TaskCommonJavaScript. Android runs
 * these methods on a WebView background thread, not the UI thread.
 */
package com.valrirel.fangyan.core.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.activity.discover.DiscoverVideoDetailActivity;
import com.valrirel.fangyan.activity.pay.PayActivity;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.core.task.TaskCommonJavaScript;

/**
 * 页面 Js 回调接口
 */
public class DiscoverSquareSearchJavaScript extends TaskCommonJavaScript {

	private Activity mContext;

    /**
     * Compared with the show argument of showToggleSoft(boolean); nothing in this class sets it.
     */
    public boolean isGlobalShow;
	public DiscoverSquareSearchJavaScript(Activity context) {
		super(context);
		this.mContext = context;
	}

	@JavascriptInterface
	public void playVideo(String jsonVideo) {
		Log.d(TAG, "playVideo" + "  jsonVideo : " + jsonVideo);
		Intent intent = new Intent(mContext, NoTaskPlayerActivity.class);
		// The raw JSON string is passed through unchanged as the "video" extra.
		intent.putExtra("video", jsonVideo);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void showVideoDetail(String url) {
		Log.d(TAG, "showVideoDetail" + "  url : " + url);
		Intent intent = new Intent(mContext, DiscoverVideoDetailActivity.class);
		intent.putExtra("url", url);
		mContext.startActivity(intent);
	}

    @JavascriptInterface
    public void gotoPay() {
        Intent intent = new Intent(mContext, PayActivity.class);
        mContext.startActivity(intent);
        
    }

	@JavascriptInterface
	public void displayLableDetail(String label) {
	}

	@JavascriptInterface
	public void showToggleSoft() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.isActive();
		// toggleSoftInput flips the keyboard between shown and hidden, so this same call both
		// opens and closes it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@JavascriptInterface
	public void showToggleSoft(boolean show) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Toggles only when show differs from isGlobalShow. For example, isGlobalShow true and
		// show false toggles once; equal values do nothing.
		if (isGlobalShow && !show) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
		} else if (!isGlobalShow && show) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
		}
	}

	@JavascriptInterface
	public void displayLableDetail(String label, String labelName) {
		// Hands both strings to the parent's displayCommonView; the one-argument overload has an
		// empty body.
		displayCommonView(label, labelName);
	}
}
