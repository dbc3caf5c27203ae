/*
 * Exposes methods to JavaScript in a web view, each turning a page call into app navigation or an
 * action on the hosting activity. Most methods build an Intent for MainActivity whose action
 * string selects a tab or screen, start it, and finish the current activity. showDiscoverSquare,
 * gotoPay and startUserDetail open their screen without finishing. Sharing is posted to the UI
 * thread because JavaScript interface calls arrive on a different thread. gotoPay, showTasklist,
 * share and getHardWareId override MeJavaScript.
 */
package com.valrirel.fangyan.core.discovery;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.activity.pay.PayActivity;
import com.valrirel.fangyan.activity.sns.SnsPanel;
import com.valrirel.fangyan.activity.sns.SnsUtil;
import com.valrirel.fangyan.core.me.MeJavaScript;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class CommonWebViewJavaScript extends MeJavaScript{
	private Activity mContext;
	/**
	 * Created lazily on the UI thread by share2 and reused by later share2 calls.
	 */
	private SnsUtil mSnsUtil;
	public CommonWebViewJavaScript(Activity context) {
		super(context);
		mContext = context;
	}

	@Override
	@JavascriptInterface
    public void gotoPay(String isLack,String amount) {
		Intent i = new Intent(mContext, PayActivity.class);
		i.putExtra("ACTION_ISLACK", isLack);
		i.putExtra("ACTION_AMOUNT", amount);
		mContext.startActivity(i);
	}
    
	@JavascriptInterface
    public void showDiscoverSquare() { 
		Intent i = new Intent(mContext, MainActivity.class);
		i.setAction("com.valrirel.fangyan.show.discover.square");
		mContext.startActivity(i);
	}
	
	@JavascriptInterface
	public void showTradeVideoList(){
		Intent i = new Intent(mContext, MainActivity.class);
		i.setAction("com.valrirel.fangyan.shooting.show.trade.video.list");
		mContext.startActivity(i);
		mContext.finish();
	}


	@JavascriptInterface
	public void showMy(String tg){
		Intent i = new Intent(mContext, MainActivity.class);
		i.setAction("com.valrirel.fangyan.me.tab");
		i.putExtra("metab", tg);
		mContext.startActivity(i);
		mContext.finish();
	}

	@JavascriptInterface
	public void showDiscover(String tg) {
		Intent i = new Intent(mContext, MainActivity.class);
		if ("hot".equals(tg)) {
			i.setAction("com.valrirel.fangyan.show.discover.hot");
		} else if ("square".equals(tg)) {
			i.setAction("com.valrirel.fangyan.show.discover.square");
		} else if ("map".equals(tg)) {
			i.setAction("com.valrirel.fangyan.show.discover.map");
		} else if ("search".equals(tg)) {
			i.setAction("com.valrirel.fangyan.show.discover.search");
		} else if ("tradeBuy".equals(tg)) {
			i.setAction("com.valrirel.fangyan.show.discover.tradeBuy");
		}
		mContext.startActivity(i);
		mContext.finish();
	}
	@JavascriptInterface
	public void starTake(int flag){
		CommonUtil.lunchShooting(mContext,flag==1);
	}
	
    @Override
    @JavascriptInterface
    public void showTasklist() {
    	Intent i = new Intent(mContext, MainActivity.class);
    	i.setAction("com.valrirel.fangyan.task");
		mContext.startActivity(i);
		mContext.finish();
	}
    
    @Override
    @JavascriptInterface
    public void share(final String shareData) {
    	mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	SnsPanel panel = new SnsPanel(mContext);
		    	panel.setShareData(shareData);
		    	panel.show();
			}
		});
	}
    
    @JavascriptInterface
    public void share2(final String title, final String url) {
    	mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mSnsUtil == null){
					mSnsUtil = new SnsUtil(mContext);
				}
				mSnsUtil.share(title, url);
			}
		});
	}
    
    @JavascriptInterface
    public void toLiveRoom(String id){
    	Intent intent = new Intent();
    	intent.putExtra("roomID", id);
		mContext.setResult(Activity.RESULT_OK, intent);
    	mContext.finish();
    }

	@Override
	@JavascriptInterface
	public String getHardWareId() {
		return AppGlobalInfor.sInfor.hwId;
	}
	
	@JavascriptInterface
	public void openWXAuth(){
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = System.currentTimeMillis()+"";
		((FangYanApplication) mContext.getApplication()).api.sendReq(req);
	}

	@JavascriptInterface
	public void joinTask(final String taskId, final String taskName, final boolean isJoin) {
		CommonUtil.lunchShooting(mContext,isJoin,taskId,taskName);
	}

	@JavascriptInterface
	public void startUserDetail(String userStr) {
		Intent i = new Intent(mContext, UserDetailActivity.class);
		i.putExtra("user", userStr);
		mContext.startActivity(i);
	}
}
