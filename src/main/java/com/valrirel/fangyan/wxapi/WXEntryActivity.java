/*
 * The WeChat SDK opens this activity with its results. Both onCreate and onNewIntent pass the
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp on this object.
 */
package com.valrirel.fangyan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.account.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Handles WeChat sign-in responses: a granted sign-in's code goes out as the broadcast
 * com.ACTION_WX_LOGIN (EXTRA_CODE) that the sign-in screens wait for; finishes after every response.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXEntryActivity";
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
    	api = WXAPIFactory.createWXAPI(this, null);
        // onNewIntent reuses this api, so it has to exist before any later intent arrives.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
        Log.d(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		
        Log.d(TAG, "onResp, errCode = " + resp.errCode );
        
        // 1: sign-in answer
        if (resp.getType() == 1 && resp.errCode == 0) {
            Intent intent = new Intent(LoginActivity.ACTION_WX_LOGIN);
            intent.putExtra(LoginActivity.EXTRA_CODE, ((SendAuth.Resp) resp).code);
            // Limits the broadcast, which carries the sign-in code, to receivers in this app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else {
            // Any response that is not a successful sign-in ends up here, whatever its type or
            // error code.
            Toast.makeText(this, R.string.pay_err_user_cancel, Toast.LENGTH_SHORT).show();
        }
        
		// Runs on every path, so the activity never stays open after a response.
		finish();
	}
}
