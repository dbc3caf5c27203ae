/*
 * Entry screen offering wx sign-in, phone sign-in, the license page and skipping sign-in. wx
 * sign-in runs as a chain. startWxLogin registers a receiver and sends the auth request. The
 * ACTION_WX_LOGIN broadcast carrying EXTRA_CODE reaches handleWxCode, which unregisters the
 * receiver and calls loginWithCode. On success, fetchUserInfo loads the account, and loginIm
 * connects the IM client with the account's rongyun token. Only once that connection succeeds are
 * the login details saved and MainActivity opened. Any failure along the chain shows the same
 * login_wx_err toast and leaves the user on this screen.
 */
package com.valrirel.fangyan.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.util.NoDoubleClickUtils;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.IMApi;
import com.valrirel.fangyan.http.StatisticsApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import io.rong.imlib.RongIMClient;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    /**
     * BindAccountActivity listens for the same action, and the auth code arrives under EXTRA_CODE.
     */
    public static final String ACTION_WX_LOGIN = "com.ACTION_WX_LOGIN";
    public static final String EXTRA_CODE = "EXTRA_CODE";

    private Button wxLoginButton;
    private Button phoneLoginButton;

    private WxLoginReceiver wxReceiver;
    /**
     * Tracks whether wxReceiver is registered, so it is unregistered only when it actually is.
     */
    private boolean wxReceiverRegistered;
    /**
     * Uses the same "setting" preference file that MainService writes KEY_LOGOUT to.
     */
    private SPUtils prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new SPUtils("setting", LoginActivity.this);
        wxReceiver = new WxLoginReceiver();
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_login_sel);

        wxLoginButton = (Button) findViewById(R.id.btn_wx_login);
        wxLoginButton.setOnClickListener(this);

        phoneLoginButton = (Button) findViewById(R.id.btn_phone_login);
        phoneLoginButton.setOnClickListener(this);

        findViewById(R.id.id_phone_check_phone_check_hint).setOnClickListener(this);

        findViewById(R.id.tv_jump_login).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the check.
        if (wxReceiverRegistered) {
            unregisterReceiver(wxReceiver);
            wxReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop ----------- ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jump_login:
                // Skipping sign-in clears the mobile and calls remove on the account when one
                // exists, then opens the main screen either way.
                UserAccount account = AppGlobalInfor.sUserAccount;
                if (account != null) {
                    account.mobile = null;
                    account.remove(this);
                }
                goToMain();
                break;
            case R.id.btn_wx_login:
                // KEY_WX_LOGIN defaults to true, so the first tap shows the confirm dialog and
                // stores false; later taps start wx sign-in at once. The flag is stored whichever
                // button the user picks in the dialog.
                if ((Boolean) prefs.get("KEY_WX_LOGIN", true)) {
                    // 第一次微信
                    showWxLoginConfirm();
                    prefs.put("KEY_WX_LOGIN", false);
                } else {
                    startWxLogin();
                }
                break;
            case R.id.btn_phone_login:
                PhoneCheckActivity.start(LoginActivity.this, 1);
                break;
            case R.id.id_phone_check_phone_check_hint:
                CommonWebViewActivity.launch(LoginActivity.this, "", AppNetConfig.licenseUrl);
                break;
            default:
                break;
        }
    }

    /**
     * The left button switches to phone sign-in, and the right one continues with wx sign-in; both
     * dismiss the dialog first.
     */
    private void showWxLoginConfirm() {
        final ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setButtonText("手机登录", "继续微信登录");
        dialog.setTitleText("如果您用手机登录过放眼，请用手机登录后绑定微信，以便账号统一");
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.dialog_btn_left:
                        PhoneCheckActivity.start(LoginActivity.this, 1);
                        break;
                    case R.id.dialog_btn_right:
                        startWxLogin();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private void startWxLogin() {

        // Same guard and package check as the bind screen. The receiver is registered only when
        // the request is actually sent.
        if (!NoDoubleClickUtils.isDoubleClick()) {
            if (PhoneUtils.isAppInstalled(this, "com.tencent.mm")) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_WX_LOGIN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(wxReceiver, filter);
                }
                // Set right after registering so onDestroy knows to unregister even if no code
                // ever arrives.
                wxReceiverRegistered = true;
                PhoneUtils.sendWXAPI(this);
            } else {
                Toast.show(this, getString(R.string.login_no_wx_error));
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startWithType(Context context, int i) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private void handleWxCode(String code) {
        // Unregistering here stops a later broadcast from starting a second login, and clearing
        // the flag keeps onDestroy from unregistering again.
        unregisterReceiver(wxReceiver);
        wxReceiverRegistered = false;
        OnRequestListener listener = new OnRequestListener() {
            @Override
            public void onResponse(String url, int type, Object obj, int resultType, RequestParams params, Map<String, String> responseHeaders) {
                if (obj != null && obj instanceof UserInforResult) {
                    UserInforResult wxResult = (UserInforResult) obj;
                    if (wxResult.ok) {
                        fetchUserInfo();
                    } else {
                        // Failure toasts in this chain use the context held by
                        // FeedbackAPI.mContext rather than this activity.
                        Toast.show(FeedbackAPI.mContext, R.string.login_wx_err);
                    }
                } else {
                    Toast.show(FeedbackAPI.mContext, R.string.login_wx_err);
                }
            }
        };
        // loginWithCode's result must be a UserInforResult with ok set before the chain goes on to
        // fetchUserInfo.
        AccountApi.loginWithCode(listener, this, code);
    }

    private void fetchUserInfo() {
        AccountApi.getUserInfo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int type, Object obj, int resultType, RequestParams params,
                                   Map<String, String> responseHeaders) {
                if (obj != null && obj instanceof UserInforResult) {
                    UserInforResult result = (UserInforResult) obj;
                    // The IM step needs third_token, so a result without data or without a token
                    // counts as a failed login.
                    if (result.data != null && result.data.third_token != null) {
                        loginIm(result.data);
                    } else
                        Toast.show(FeedbackAPI.mContext, R.string.login_wx_err);
                } else
                    Toast.show(FeedbackAPI.mContext, R.string.login_wx_err);
            }
        }, this, DeviceUtils.getHardwareId(this));
    }

    private void loginIm(final UserAccount account) {
        IMApi.connectIM(new IMMessage.OnIMConnectListener() {

            @Override
            public void onSuccess(String userId) {
                StatisticsApi.reportLoginUser(null, LoginActivity.this,
                        AppGlobalInfor.sUserAccount.user_id, "1");
                // Saving only after the IM connection succeeds means a failed connection leaves no
                // stored login.
                AppGlobalInfor.saveLoginInfo(LoginActivity.this, account);
                goToMain();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.show(FeedbackAPI.mContext, R.string.login_wx_err);
            }
        }, this, account.third_token.rongyun);
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen, so back from MainActivity does not return here.
        finish();
    }

    class WxLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast is handled, so this receiver depends on being registered
            // only while a request is outstanding.
            if (ACTION_WX_LOGIN.equals(intent.getAction())) {
                String wxCode = intent.getStringExtra(EXTRA_CODE);
                handleWxCode(wxCode);
            }
        }
    }

}
