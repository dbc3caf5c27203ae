/*
 * Shows which sign-in methods are linked to the current account, a phone number and a wx account,
 * and lets the user link the missing one. Each onResume asks the server for bind info, which
 * switches each row between its bind button and the linked value, and also refreshes the shared
 * account. Phone linking is handed to PhoneBindActivity. wx linking sends an auth request through
 * PhoneUtils.sendWXAPI and waits for the ACTION_WX_LOGIN broadcast that LoginActivity also listens
 * for. It then posts the returned code to the server with syncWithCode. The wxAuthPending flag
 * ties a broadcast to a request started from this screen.
 */
package com.valrirel.fangyan.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.model.BindInfoResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.util.NoDoubleClickUtils;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;

import java.util.Map;

public class BindAccountActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BindAccountActivity";

    /**
     * Used as an intent extra key, not an intent action; only startNeedBind puts it.
     */
    private static final String ACTION_NEED_BIND = "ACTION_NEED_BIND";

    private TextView phoneText;
    private TextView wxText;
    private Button phoneBindButton;
    private Button wxBindButton;
    private TextView titleText;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private WxLoginReceiver wxReceiver;
    /**
     * True between starting a wx auth request here and receiving its broadcast.
     */
    private boolean wxAuthPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initReceiver();
    }

    private void initViews() {
        setContentView(R.layout.activity_bind_account);
        findViewById(R.id.common_title_back).setOnClickListener(this);

        phoneText = (TextView) findViewById(R.id.tv_phone);
        wxText = (TextView) findViewById(R.id.tv_wx);

        phoneBindButton = (Button) findViewById(R.id.btn_phone_bind);
        phoneBindButton.setOnClickListener(this);
        wxBindButton = (Button) findViewById(R.id.btn_wx_bind);
        wxBindButton.setOnClickListener(this);

        // Defaults to false, so an intent from start() leaves the need-bind hint hidden.
        boolean needBind = getIntent().getBooleanExtra(ACTION_NEED_BIND, false);
        if (needBind) {
            findViewById(R.id.tv_need_bind).setVisibility(View.VISIBLE);
        }

        // initReceiver sets this view's text, so initViews must run before it in onCreate.
        titleText = (TextView) findViewById(R.id.common_title_text);
    }

    private void initReceiver() {
        wxReceiver = new WxLoginReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction(LoginActivity.ACTION_WX_LOGIN);
        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, filter);
        }

        titleText.setText("绑定");
    }

	/**
	 * Leaves both rows unchanged when the result is missing, of another type, or not ok.
	 */
	private void requestBindInfo() {
        AccountApi.getBindInfo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int type, Object obj, int resultType, RequestParams params,
                                   Map<String, String> responseHeaders) {
                if (obj != null && obj instanceof BindInfoResult) {
                    BindInfoResult result = (BindInfoResult) obj;
                    if (result.ok) {
                        // A null or empty mobile means no phone is linked, so the bind button is
                        // shown instead of the number.
                        if (TextUtils.isEmpty(result.data.mobile)) {
                            // phone not bind
                            phoneBindButton.setVisibility(View.VISIBLE);
                            phoneText.setVisibility(View.GONE);
                        } else {
                            phoneBindButton.setVisibility(View.GONE);
                            phoneText.setVisibility(View.VISIBLE);
                            phoneText.setText(result.data.mobile);
                        }

                        // A uid of 0 means no wx account is linked; otherwise the linked wx
                        // nickname is shown.
                        if (result.data.uid == 0) {
                            // wx not bind
                            wxBindButton.setVisibility(View.VISIBLE);
                            wxText.setVisibility(View.GONE);
                        } else {
                            wxBindButton.setVisibility(View.GONE);
                            wxText.setVisibility(View.VISIBLE);
                            wxText.setText(result.data.wx_nick);
                        }
                    }
                }
            }
        }, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-querying on every resume is what shows a number that was just linked in
        // PhoneBindActivity once that screen finishes.
        requestBindInfo();
        refreshUserInfo();
        Log.e(TAG, "onResume ----------- ");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver; this activity has no registered flag, so
        // that registration must always run in onCreate.
        unregisterReceiver(wxReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone_bind:
            	PhoneBindActivity.start(this);
                break;
            case R.id.btn_wx_bind:
                startWxBind();
                break;
            case R.id.common_title_back:
                finish();
            default:
                break;
        }
    }

    private void startWxBind() {
        // The double-click guard drops rapid repeat taps. When the "com.tencent.mm" package is
        // missing, the user only gets a toast and no request is sent.
        if (!NoDoubleClickUtils.isDoubleClick()) {
            if (PhoneUtils.isAppInstalled(this, "com.tencent.mm")) {
                // Set before sending so the reply broadcast is accepted by WxLoginReceiver.
                wxAuthPending = true;
                PhoneUtils.sendWXAPI(this);
            } else {
                Toast.show(this, getString(R.string.login_no_wx_error));
            }
        }
    }

    private void requestBindWx(String code) {
        // On an ok result, both the account and the bind rows are reloaded. A failed BaseResult
        // shows the server's reason, and any other result shows the generic bind_error text.
        AccountApi.syncWithCode(new OnRequestListener() {
            @Override
            public void onResponse(String url, int type, Object obj, int resultType, RequestParams params,
                                   Map<String, String> responseHeaders) {
                Log.e("requestBindWx", "requestBindWx result :" + obj);
                if (obj != null && obj instanceof BaseResult) {
                    BaseResult wxResult = (BaseResult) obj;
                    if (wxResult.ok) {
                        refreshUserInfo();
                        requestBindInfo();
                    } else {
                        Toast.show(BindAccountActivity.this, wxResult.reason);
                    }
                } else {
                    Toast.show(BindAccountActivity.this, getString(R.string.bind_error));
                }
            }
        }, this, "0", code);
    }

    private void refreshUserInfo() {
        AccountApi.getUserInfo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int type, Object obj, int resultType, RequestParams params,
                                   Map<String, String> responseHeaders) {
                if (obj != null && obj instanceof UserInforResult) {
                    UserInforResult result = (UserInforResult) obj;
                    // Copies the returned data into the shared account object that other screens
                    // read.
                    AppGlobalInfor.sUserAccount.copy(result.data);
                }
            }
        }, this, AppGlobalInfor.sUserAccount.hw_id);
    }

    class WxLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no request from this screen is pending are ignored,
            // such as ones from LoginActivity's flow. Clearing the flag first means a repeated
            // broadcast cannot post the code twice.
            if (LoginActivity.ACTION_WX_LOGIN.equals(intent.getAction()) && wxAuthPending) {
                wxAuthPending = false;
                String wxCode = intent.getStringExtra(LoginActivity.EXTRA_CODE);
                requestBindWx(wxCode);
            }
        }
    }

    public static final void start(Context context) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passing needBind true shows the tv_need_bind hint on arrival.
     */
    public static final void startNeedBind(Context context, boolean needBind) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(ACTION_NEED_BIND, needBind);
        context.startActivity(intent);
    }
}
