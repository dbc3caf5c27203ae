/*
 * Prompts a signed-out user to sign in, through WX authorization or through the phone check
 * screen, and reopens itself on a growing timer while the user stays signed out. Instances are
 * cached per Context and tied to that activity's lifecycle: pause or stop cancels the timer, and
 * destroy tears everything down. A broadcast receiver is registered only while the dialog is
 * showing. A WX code it receives starts a chain of calls: code login, user info fetch, IM connect,
 * then saving the login.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.activity.account.PhoneCheckActivity;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.IMApi;
import com.valrirel.fangyan.http.StatisticsApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

public class CheckPhoneDialog extends Dialog implements Application.ActivityLifecycleCallbacks, View.OnClickListener {

    public static final String TAG = "CheckPhoneDialog";
    /**
     * One dialog per Context; an entry is removed only when its activity is destroyed, so a
     * Context that is not an Activity keeps its entry.
     */
    private static final HashMap<Context, CheckPhoneDialog> TEMP = new HashMap<Context, CheckPhoneDialog>(2);
    protected static final int SHOW_UNLOGIN_DURATION = 3 * 60 * 1000;
    private Context mContext;
    private WXBroadcastReceiver mWXReceiver;
    /**
     * Set by the WX button so that only a login broadcast following that tap is handled, and only
     * once.
     */
    private boolean mWXAuthPending;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Runs when the auto-show delay elapses: it rechecks sign-in, raises the count that
            // lengthens the next delay, and calls showInner rather than show.
            if (!FilterUtil.isLogin()) {
                mAutoShowCount++;
                showInner();
            }
        
        }
        
    };
    /**
     * mNeedAutoShow turns on rescheduling after each dismiss; mAutoShowCount is the exponent of
     * the delay and never decreases.
     */
    private boolean mNeedAutoShow = false;
    private int mAutoShowCount = 0;

    /**
     * Repeated calls with the same Context share one dialog, and so one timer and receiver.
     */
    public static final CheckPhoneDialog getInstance(Context context) {
        CheckPhoneDialog temp = TEMP.get(context);
        if (temp == null) {
            temp = new CheckPhoneDialog(context);
            TEMP.put(context, temp);
        }
        return temp;
    }

    private CheckPhoneDialog(Context context) {
        super(context, R.style.CheckPhoneDialog);
        this.mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_check_phone);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        findViewById(R.id.btn_wx).setOnClickListener(this);
        findViewById(R.id.btn_phone).setOnClickListener(this);
        findViewById(R.id.id_phone_check_phone_check_hint).setOnClickListener(this);
        
        // Only an Activity gets lifecycle handling; any other Context never has its timer
        // cancelled or its cache entry removed.
        if (this.mContext instanceof Activity) {
            ((Activity) this.mContext).getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pending auto-show is dropped and nothing reschedules it on resume; the next timer
        // starts only after a later dismiss.
        if (activity == mContext) cancelAutoShow();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == mContext) cancelAutoShow();
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // dismissInner is used rather than dismiss so that no new timer is scheduled while the
        // instance leaves the cache.
        if (activity == mContext) {
            dismissInner();
            cancelAutoShow();
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            TEMP.remove(activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_phone_check_phone_check_hint:
                CommonWebViewActivity.launch(mContext, "", AppNetConfig.licenseUrl);
                dismiss();
                break;
            // The dialog stays open here because the login receiver is registered only while it is
            // showing.
            case R.id.btn_wx:
                sendAuth();
                break;
            case R.id.btn_phone:
                PhoneCheckActivity.start(getContext(), 2);
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        showInner();
        // A manual show drops any pending auto-show.
        cancelAutoShow();
    }

    @Override
    public void dismiss() {
        dismissInner();
        // Each dismiss, including the one after a login response, schedules the next auto-show
        // when it is enabled and the user is still signed out.
        prepareAutoShow();
    }

    /**
     * The delay is 3 to the power of mAutoShowCount minutes: counts 0, 1 and 2 give 60000, 180000
     * and 540000 ms. Earlier messages are removed first, so at most one auto-show is pending.
     */
    public CheckPhoneDialog prepareAutoShow() {
        Log.v(TAG, "!!!!!!!! prepare auto show");
        if (mNeedAutoShow && !FilterUtil.isLogin()) {
            double pow = Math.pow(3, mAutoShowCount);
            Log.v(TAG, "!!!!!!!! auto show: " + ((int) pow) * 60 * 1000);
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(0, (int) pow * 60 * 1000);
        }
        return this;
    }

    public CheckPhoneDialog cancelAutoShow() {
        Log.v(TAG, "!!!!!!!! cancel auto show");
        mHandler.removeCallbacksAndMessages(null);
        return this;
    }

    public CheckPhoneDialog needAutoShow(boolean need) {
        this.mNeedAutoShow = need;
        return this;
    }

    /**
     * Returns false if the user is signed in or Dialog.show throws, and true otherwise, including
     * when the dialog is already showing; the receiver is unregistered again when showing fails.
     */
    private boolean showInner() {
        Log.v(TAG, "!!!!!!!! show inner");
        boolean result = true;
        if (!isShowing()) {
            if (FilterUtil.isLogin()) {
                result = false;
            } else {
                if (mWXReceiver == null) mWXReceiver = new WXBroadcastReceiver();
                Log.v(TAG, "!!!!!!!! register wx receiver");
                // From API 33 the not-exported flag keeps broadcasts from other apps away from
                // this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(mWXReceiver, new IntentFilter("com.ACTION_WX_LOGIN"), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(mWXReceiver, new IntentFilter("com.ACTION_WX_LOGIN"));
                }
                try {
                    super.show();
                } catch (Exception e) {
                    result = false;
                    mContext.unregisterReceiver(mWXReceiver);
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private boolean dismissInner() {
        Log.v(TAG, "!!!!!!!! dismiss inner");
        boolean result = true;
        // The receiver is unregistered only for a showing dialog, matching showInner, which
        // registers it only when it shows.
        if (isShowing()) {
            if (mWXReceiver != null) mContext.unregisterReceiver(mWXReceiver);
            try {
                super.dismiss();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }

        return result;
    }

    private void sendAuth() {
        // The flow starts only when the app with that package is installed; otherwise a toast is
        // shown and the pending flag stays unset.
        if (PhoneUtils.isAppInstalled(mContext, "com.tencent.mm")) {
            mWXAuthPending = true;
            PhoneUtils.sendWXAPI(mContext);
        } else {
            Toast.show(mContext, mContext.getString(R.string.login_no_wx_error));
        }
    }

    private void loginWX(String code) {
        AccountApi.loginWithCode(new OnRequestListener() {
            public void onResponse(String task, int statusCode, Object response, int backType, RequestParams params,
                    Map<String, String> responseHeaders) {
                // The dialog is dismissed on any response before the result is checked; a
                // successful code login goes on to fetch user info.
                CheckPhoneDialog.this.dismiss();
                if (response != null && response instanceof UserInforResult && ((UserInforResult) response).ok) {
                    requestUserInfor();
                } else {
                    Toast.show(mContext, R.string.login_wx_err);
                }
            }
        }, mContext, code);
    }

    private void requestUserInfor() {
        AccountApi.getUserInfo(new OnRequestListener() {
            public void onResponse(String task, int statusCode, Object response, int backType, RequestParams params,
                    Map<String, String> responseHeaders) {
                if (response != null && response instanceof UserInforResult) {
                    UserInforResult infor = (UserInforResult) response;
                    // Both the user data and its third_token are needed to connect to IM; anything
                    // else ends in the error toast.
                    if (infor.data != null && infor.data.third_token != null) {
                        LoginIM(infor.data);
                        return;
                    }
                }


                Toast.show(mContext, R.string.login_wx_err);
            }
        }, mContext, DeviceUtils.getHardwareId(mContext));
    }

    private void LoginIM(final UserAccount tokenInfo) {
        IMApi.connectIM(new IMMessage.OnIMConnectListener() {

            // Login info is saved only after the IM connection succeeds; an IM error leaves it
            // unsaved.
            public void onSuccess(String userId) {
                StatisticsApi.reportLoginUser(null, mContext, AppGlobalInfor.sUserAccount.user_id, "1");
                AppGlobalInfor.saveLoginInfo(mContext, tokenInfo);
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.show(mContext, R.string.login_wx_err);
            }
        }, mContext, tokenInfo.third_token.rongyun);
    }

    class WXBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "!!!!!!!! wx receiver: " + intent);
            if ("com.ACTION_WX_LOGIN".equals(intent.getAction()) && mWXAuthPending) {
                // Clearing the flag before logging in makes a repeated broadcast a no-op.
                mWXAuthPending = false;
                loginWX(intent.getStringExtra("EXTRA_CODE"));
            }
        }
    }
}
