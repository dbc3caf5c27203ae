/*
 * Receives WeChat SDK callbacks: it builds an IWXAPI, hands the launching intent and any later one
 * to handleIntent, and reacts in onResp. For a type-5 response it shows a toast chosen by errCode
 * and broadcasts ACTION_CLOSE_VIEW on success; it finishes after every response.
 */
package com.valrirel.fangyan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valrirel.fangyan.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		//appid可以传null
    	api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent rather than the one that first
		// launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

        Log.d(TAG, "onReq, errCode = " );
        
        // 5: pay command, requests are not handled
        if (req.getType() == 5) {
        }
	}

	@Override
	public void onResp(BaseResp resp) {
		
        Log.d(TAG, "onResp, errCode = " + resp.errCode );
        
        // errCode 0 shows success, -1 failure, -2 user cancel; any other code shows no toast, but
        // the activity still finishes.
        if (resp.getType() == 5) {
            //微信支付回执消息
            if (resp.errCode == 0) {
                Toast.makeText(this, R.string.pay_msg_success, Toast.LENGTH_SHORT).show();
                // The intent carries only the action string and is sent only on a successful
                // payment.
                Intent intent = new Intent();
                intent.setAction("ACTION_CLOSE_VIEW");
                sendBroadcast(intent);
            } else if (-1 == resp.errCode) {
                Toast.makeText(this, R.string.pay_msg_fail, Toast.LENGTH_SHORT).show();
            } else if (-2 == resp.errCode) {
                Toast.makeText(this, R.string.pay_err_user_cancel, Toast.LENGTH_SHORT).show();
            } 
            
        }
        
		// Runs whatever the type or errCode, so each response closes the activity; onReq does not
		// finish it.
		finish();
		
	}
}
