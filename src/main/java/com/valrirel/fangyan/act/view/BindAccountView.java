/*
 * Shows which phone number and WeChat account are bound to the user and lets the user bind either
 * one. On creation it registers a broadcast receiver for the WeChat login result and fetches the
 * bind info, which decides whether each row shows the bound value or a bind button. Tapping the
 * WeChat button starts a WeChat auth request and marks it pending. The receiver accepts the
 * returned code only while that flag is set, then sends it to the server and refreshes the rows on
 * success. The owner must call unregisterWxReceiver when done, and may pass a Handler that hears
 * of bind responses.
 */
package com.valrirel.fangyan.act.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.BindInfoResult;
import com.valrirel.fangyan.activity.account.PhoneBindActivity;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.dravilix.mediaplayer.util.Log;

import java.util.Map;

public class BindAccountView extends LinearLayout implements View.OnClickListener {
    private Context context;

    private View rootView;

    private TextView phoneText;
    private TextView wxText;

    private Button phoneBindButton;
    private Button wxBindButton;

    /**
     * Holds the receiver from the latest registerWxReceiver call; unregisterWxReceiver can only
     * unregister this stored instance.
     */
    private WxLoginReceiver wxReceiver;
    /**
     * Optional; when set, it gets an empty message 1 whenever the WeChat bind request returns a
     * BaseResult, whether or not the bind succeeded.
     */
    private Handler handler;
    /**
     * Set just before the auth request is sent and cleared on the first matching broadcast, so
     * only one code is used per button tap.
     */
    private boolean wxAuthPending;

    public BindAccountView(Context context) {
        super(context);
        init(context);
    }

    public BindAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BindAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates view_bind_account, wires both bind buttons to this view, shows the need-bind hint,
     * then registers the receiver, which also loads the bind info.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_bind_account, this);

        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        wxText = (TextView) rootView.findViewById(R.id.tv_wx);

        phoneBindButton = (Button) rootView.findViewById(R.id.btn_phone_bind);
        phoneBindButton.setOnClickListener(this);
        wxBindButton = (Button) rootView.findViewById(R.id.btn_wx_bind);
        wxBindButton.setOnClickListener(this);

        rootView.findViewById(R.id.tv_need_bind).setVisibility(View.VISIBLE);
        registerWxReceiver();
    }

    /**
     * Not required; with no handler, bind responses only update the rows or show a toast.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Every call creates and registers a new receiver and then reloads the bind info from the
     * server.
     */
    public void registerWxReceiver() {
        wxReceiver = new WxLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ACTION_WX_LOGIN");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wxReceiver, filter);
        }
        getBindInfo();
    }

    /**
     * Runs asynchronously and updates the rows only when the response is a BindInfoResult with ok
     * set; any other response or failure leaves the rows as they were.
     */
    private void getBindInfo() {
        AccountApi.getBindInfo(new OnRequestListener() {

            @Override
            public void onResponse(String url, int responseId, Object response, int cacheState, Request req,
                    Map<String, String> error) {
                if (response != null && response instanceof BindInfoResult) {
                    BindInfoResult result = (BindInfoResult) response;
                    if (result.ok) {
                        // An empty or null mobile means no phone is bound, so the bind button is
                        // shown in place of the number.
                        if (TextUtils.isEmpty(result.data.mobile)) {
                            phoneBindButton.setVisibility(View.VISIBLE);
                            phoneText.setVisibility(View.GONE);
                        } else {
                            phoneBindButton.setVisibility(View.GONE);
                            phoneText.setVisibility(View.VISIBLE);
                            phoneText.setText(result.data.mobile);
                        }

                        // A uid of 0 is treated as no WeChat account bound; any other value shows
                        // the bound WeChat nickname.
                        if (result.data.uid == 0) {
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
        }, context);
    }

    /**
     * Re-fetches the bind info, for example after returning from the phone bind screen, since that
     * screen does not report back to this view.
     */
    public void refresh() {
        getBindInfo();
    }

    /**
     * Must be paired with the registration made in init, using the same context, before that
     * context is destroyed.
     */
    public void unregisterWxReceiver() {
        context.unregisterReceiver(wxReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone_bind:
                PhoneBindActivity.start(context);
                break;
            case R.id.btn_wx_bind:
                startWxAuth();
                break;
        }
    }

    /**
     * Needs the WeChat app installed; otherwise only an error toast is shown and no request is
     * marked pending.
     */
    private void startWxAuth() {
        if (PhoneUtils.isAppInstalled(context, "com.tencent.mm")) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The current time in milliseconds is used as the request state string, so each tap
            // sends a different value.
            req.state = "" + System.currentTimeMillis();
            // Set before sendReq so a result broadcast that arrives quickly is not ignored.
            wxAuthPending = true;
            ((FangYanApplication) context.getApplicationContext()).api.sendReq(req);
        } else {
            Toast.show(context, context.getString(R.string.login_no_wx_error));
        }
    }

    /**
     * Sends the auth code to the server with a fixed first argument of "0"; on success the rows
     * are reloaded, and on a failed result the server's reason is shown.
     */
    private void requestWxBind(String code) {
        AccountApi.syncWithCode(new OnRequestListener() {
            @Override
            public void onResponse(String url, int responseId, Object response, int cacheState, Request req,
                    Map<String, String> error) {
                Log.d("requestBindWx", "requestBindWx result :" + response);
                if (response != null && response instanceof BaseResult) {
                    // The handler is told about any BaseResult response before its ok flag is
                    // checked.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    if (((BaseResult) response).ok) {
                        getBindInfo();
                    } else {
                        Toast.show(context, ((BaseResult) response).reason);
                    }
                } else {
                    // Reached when the response is null or not a BaseResult, for example on a
                    // network failure, and shows a fixed failure message.
                    Toast.show(context, "绑定失败");
                }
            }
        }, context, "0", code);
    }

    /**
     * Inner class, so it reads and clears the enclosing view's wxAuthPending flag.
     */
    class WxLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String action = intent.getAction();
            // Broadcasts with this action that arrive with no pending request are ignored, so a
            // login result meant for another screen does not trigger a bind.
            if ("com.ACTION_WX_LOGIN".equals(action) && wxAuthPending) {
                wxAuthPending = false;
                requestWxBind(intent.getStringExtra("EXTRA_CODE"));
            }
        }
    }
}
