/*
 * Bottom-sheet login prompt that offers WeChat login, a phone check screen, skipping, or the user
 * agreement page. WeChat login works in steps: startWxAuth sends an auth request and sets a
 * pending flag. A receiver registered in show and removed in dismiss waits for the login
 * broadcast. loginWithWx then sends the broadcast's code to the server. On success it updates the
 * global account, notifies message listeners, starts an IM connection, saves the account and
 * reports the login. The receiver exists only while the dialog is shown, so the broadcast must
 * arrive before dismiss.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.account.PhoneCheckActivitySecond;
import com.valrirel.fangyan.activity.discover.CommonWebViewlActivity;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.StatsApi;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Map;
import java.util.Objects;

public class SecondCheckPhoneDialog extends Dialog implements View.OnClickListener {
    /**
     * Non-null only between show and dismiss.
     */
    private WxLoginReceiver receiver;
    /**
     * Set when an auth request is sent. The receiver acts only while it is set and clears it, so
     * one broadcast is handled per request.
     */
    private boolean wxAuthPending;
    /**
     * The same context is used to register and unregister the receiver, so both calls must go
     * through this field.
     */
    private Context context;
    private AccountApi accountApi;

    public SecondCheckPhoneDialog(Context context, boolean cancelable) {
        super(context, R.style.DialogConfirm);
        this.context = context;
        accountApi = new AccountApi(this.context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setContentView(R.layout.dialog_check_phone);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        findViewById(R.id.btn_wx).setOnClickListener(this);
        findViewById(R.id.btn_phone).setOnClickListener(this);
        findViewById(R.id.tv_jump_login).setOnClickListener(this);
        findViewById(R.id.id_phone_check_phone_check_hint).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_phone_check_phone_check_hint:
                // Opens the agreement page and then closes the prompt.
                openWebPage(AppNetConfig.AGREEMENT_URL, getContext().getString(R.string.setting_about_agreement));
                dismiss();
                break;

            case R.id.tv_jump_login:
                this.dismiss();
                break;
            case R.id.btn_wx:
                // The dialog stays open here, which keeps the receiver registered so it can catch
                // the login broadcast.
                this.startWxAuth();
                break;
            case R.id.btn_phone:
                PhoneCheckActivitySecond.start(getContext(), 1);
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The URL and title go in as string extras under the keys "url" and "tittle".
     */
    public void openWebPage(String url, String tittle) {
        Intent intent = new Intent(getContext(), CommonWebViewlActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("tittle", tittle);
        getContext().startActivity(intent);
    }


    @Override
    public void show() {
        com.weldevel.base.utils.Log.d("TEST", "@@@@@@@@@@@@@@@@@@@@@@@@@@ show: " + this);

        // A new receiver is created on each show and paired with the unregister in dismiss.
        receiver = new WxLoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ACTION_WX_LOGIN");
        // On Android 13 (TIRAMISU) and later, registration passes RECEIVER_NOT_EXPORTED so other
        // apps cannot deliver this broadcast. Older versions use the call without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }

        super.show();
    }

    @Override
    public void dismiss() {
        com.weldevel.base.utils.Log.d("TEST", "@@@@@@@@@@@@@@@@@@@@@@@@@@ dismiss: " + this);

        // The null check and reset make repeated dismiss calls harmless; loginWithWx, for one,
        // calls dismiss. Unregistering an unknown receiver would throw.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        super.dismiss();
    }

    private void loginWithWx(String code) {
        // Closing first unregisters the receiver, so no further codes arrive. The request then
        // completes after the dialog is gone, and its callback uses the stored context.
        dismiss();
        com.dravilix.mediaplayer.util.Log.d("SecondCheckPhoneDialog", "loginWX : " + code);
        accountApi.loginWx(new OnRequestListener() {
            @Override
            public void onResponse(String url, int requestId, Object out, int status, Request request, Map<String, String> map) {
                com.dravilix.mediaplayer.util.Log.d("SecondCheckPhoneDialog", "onResponse : " + out);
                if (out != null && out instanceof UserInforResult) {
                    UserInforResult result = (UserInforResult) out;
                    // connectIm starts asynchronously and reads sUserAccount.hw_id at call time.
                    // That is before the account copy below, so it uses the value the account held
                    // before this login's data was copied.
                    if (result.ok) {
                        connectIm();
                        AppGlobalInfor.sInfor.userId = result.data.user_id;
                        MessageImp.getInstance().notifyUserLogin(AppGlobalInfor.sInfor);

                        AppGlobalInfor.sUserAccount.copy(result.data);

                        // isEmpty covers both null and "", so an absent mobile number is stored as
                        // "" before the save.
                        if (TextUtils.isEmpty(result.data.mobile)) {
                            AppGlobalInfor.sUserAccount.mobile = "";
                        }
                        AppGlobalInfor.sUserAccount.save(context);
                        StatsApi.getInstance(SecondCheckPhoneDialog.this.context).reportLogin(null, AppGlobalInfor.sUserAccount.user_id,"1");
                    } else {
                        // Shows the server's reason on failure. A response that is not a
                        // UserInforResult is ignored without any message.
                        Toast.show(context, result.reason);
                    }
                }
            }
        }, code);
    }

    /**
     * When the response has data and a third-party token, the data is copied into the account and
     * IM connects with the token's rongyun value. When either is missing, IM is disconnected.
     * Connection errors are ignored.
     */
    private void connectIm() {
        // fetch the user info, then connect to IM with its token
        AccountApi.getUserInfo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int requestId, Object out, int status, Request request, Map<String, String> map) {
                if (out != null && out instanceof UserInforResult) {
                    UserInforResult result = (UserInforResult) out;
                    IMMessage message = IMMessage.getInstance(context);
                    if(result.data!=null && result.data.third_token!=null){
                        AppGlobalInfor.sUserAccount.copy(result.data);
                        // The inner listener class needs a non-null outer instance, and
                        // requireNonNull throws before connect runs if message is null.
                        message.connect(result.data.third_token.rongyun, Objects.requireNonNull(message).new OnIMConncetListener() {
                            @Override
                            public void onError(String message) {
                            }
                        });
                    }
                    else
                        message.disconnect();
                }
            }
        }, context,AppGlobalInfor.sUserAccount.hw_id);
    }

    private void startWxAuth() {
        // only possible when WeChat is installed
        if (PhoneUtils.isAppInstalled(context, "com.tencent.mm")) {
            // The scope asks for user info. The state is the current time in milliseconds as a
            // string, which differs between requests.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "" + System.currentTimeMillis();
            // The flag is set before the request goes out, so a broadcast sent back in answer is
            // accepted.
            wxAuthPending = true;
            ((FangYanApplication) context.getApplicationContext()).api.sendReq(req);
        } else {
            // The pending flag is left as it was when WeChat is missing.
            Toast.show(context, context.getString(R.string.login_no_wx_error));
        }
    }

    /**
     * Non-static inner class so it can read this dialog's pending flag and call its loginWithWx.
     */
    class WxLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no request pending from this dialog is ignored. The "EXTRA_CODE"
            // extra is passed through as is and may be null.
            if ("com.ACTION_WX_LOGIN".equals(intent.getAction()) && wxAuthPending) {
                wxAuthPending = false;
                com.weldevel.base.utils.Log.e("SecondCheckPhoneDialog", "dialog_mBroadcastReceiver------------------");
                SecondCheckPhoneDialog.this.loginWithWx(intent.getStringExtra("EXTRA_CODE"));
            }
        }
    }
}
