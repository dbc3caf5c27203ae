/*
 * Exposes app data and navigation to scripts in a web page through methods marked
 * JavascriptInterface, all backed by the hosting Activity. Getters return the device id, and the
 * user account and location as JSON strings. Other methods finish the Activity, open a share
 * panel, or start web view and binding screens. Subclasses add task methods on top of these.
 */
package com.valrirel.fangyan.core.task;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.weldevel.base.utils.DeviceUuidFactory;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.activity.discover.CommonWebViewlActivity;
import com.valrirel.fangyan.activity.discover.CommonWebViewlActivity2;
import com.valrirel.fangyan.activity.discover.DiscoverTradeFragment;
import com.valrirel.fangyan.activity.pay.PayBindActivity;
import com.valrirel.fangyan.activity.sns.SnsPanel;

public class TaskCommonJavaScript {

	private Activity mContext;

	private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.152 Safari/535.19";
	private static final String JS_CALLBACK = "javascript:window.App.callback('%s',%s);";
	public static final String TAG = TaskCommonJavaScript.class.getSimpleName();

	public TaskCommonJavaScript(Activity mContext) {
		super();
		this.mContext = mContext;
	}

	@JavascriptInterface
	public String getHardWareId() {
		return new DeviceUuidFactory(mContext).getDeviceUuid();
	}

	@JavascriptInterface
	public String getUserInfor() {
		// The page gets null when no account is stored, instead of a serialized object.
		String info = null;
		if (AppGlobalInfor.sUserAccount != null)
			info = JacksonUtils.shareJacksonUtils().parseObj2Json(
					AppGlobalInfor.sUserAccount);
		return info;
	}

	@JavascriptInterface
	public void goBack() {
		mContext.finish();
	}
	@JavascriptInterface
	public void goBack(int pending){
		// Sets a static field on DiscoverTradeFragment before closing the Activity.
		DiscoverTradeFragment.reloadPending = pending;
		mContext.finish();
	}

	/**
	 * Holder serialized to JSON by getLoaction; its public field names become the JSON keys.
	 */
	class Location {
		public double longitude;
		public double latitude;
	}

	@JavascriptInterface
	public String getLoaction() {
		Location location = new Location();
		location.latitude = AppGlobalInfor.sInfor.latitude;
		location.longitude = AppGlobalInfor.sInfor.longitude;
		return JacksonUtils.shareJacksonUtils().parseObj2Json(location);

	}

	@JavascriptInterface
	public void share(String json) {
		Log.v(TAG, "@@@@@@ share: " + json);
		final String _json = json;
		// JavascriptInterface methods run on a WebView background thread, so the panel is built
		// and shown on the UI thread.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				SnsPanel panel = new SnsPanel(mContext);
				panel.setShareData(_json);
				panel.show();
			}
		});
	}

	@JavascriptInterface
	public void displayCommonView(String url, String tittle) {
		Log.d(TAG, "displayCommonView  url : " + url + "  tittle :" + tittle);
		// The url and title are passed as the extras "url" and "tittle"; displayCommonView2 uses
		// the same keys for its own Activity.
		Intent intent = new Intent(mContext, CommonWebViewlActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("tittle", tittle);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void displayCommonView2(final String url, final String tittle) {
		Log.d(TAG, "displayCommonView2  url : " + url + "  tittle :" + tittle);
		Intent intent = new Intent(mContext, CommonWebViewlActivity2.class);
		intent.putExtra("url", url);
		intent.putExtra("tittle", tittle);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public String getUserId() {
		return AppGlobalInfor.sUserAccount.user_id;
	}
	@JavascriptInterface
	public void gotoBind(){
		Log.d(TAG, "gotoBind  gotoBind : ");
		Intent intent = new Intent(mContext, PayBindActivity.class);
		mContext.startActivity(intent);
	}
}
