/*
 * Verifies a phone number with an SMS code and signs the user in. Requesting a code locks the code
 * button behind a 60-second countdown while requestPhoneCode sends the device id and number.
 * Submitting posts the number and code through bindMobile, and an accepted reply carries an
 * account whose token connects the IM client. On IM success the login is saved, and the screen
 * either opens quick account creation or closes through finishToMainOrClose, which reads
 * checkMode. showToast re-enables the submit button, so each failing reply branch unlocks it
 * again.
 */
package com.valrirel.fangyan.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.model.account.CheckInfoResult;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.StringUtil;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.IMApi;
import com.valrirel.fangyan.http.StatisticsApi;

import io.rong.imlib.RongIMClient;

import java.util.Map;

public class PhoneCheckActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText phoneEdit, codeEdit;
    private Button codeButton, submitButton;
    private CodeCountDownTimer codeTimer;

    /**
     * After a successful check this mode opens MainActivity before the screen closes.
     */
    public static final int MODE_MAIN = 1;
    /**
     * Any mode other than MODE_MAIN, this one included, closes the screen without opening
     * MainActivity.
     */
    public static final int MODE_RETURN = 2;

    /**
     * Key of the int extra that onCreate reads into checkMode.
     */
    public static final String EXTRA_CHECK_MODE = "ACTION_CHECK_MODE";

    /**
     * Stays MODE_MAIN when the intent has no extras or the key is absent.
     */
    private int checkMode = MODE_MAIN;

    /**
     * onActivityResult matches this code to learn that quick account creation has returned.
     */
    private static final int REQUEST_QUICK_CREATE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass gets null instead of the saved state, so nothing is restored and
        // initViews builds the screen from scratch.
        super.onCreate(null);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            checkMode = b.getInt(EXTRA_CHECK_MODE, MODE_MAIN);
        }
        initViews();
        // One timer is created here and restarted on each code request: 60000 ms in 1000 ms ticks
        // gives labels counting down from about 59s.
        codeTimer = new CodeCountDownTimer(60000, 1000);
    }

    private void initViews() {
        setContentView(R.layout.user_phone_check);
        findViewById(R.id.common_title_back).setOnClickListener(this);
        codeButton = (Button) this
                .findViewById(R.id.id_phone_check_get_phone_check_code_bt);
        codeButton.setOnClickListener(this);
        submitButton = (Button) this
                .findViewById(R.id.id_phone_check_phone_check_bt);
        submitButton.setOnClickListener(this);
        phoneEdit = (EditText) this
                .findViewById(R.id.id_phone_check_phone_number);
        codeEdit = (EditText) this.findViewById(R.id.id_phone_check_code);
        ((TextView) this.findViewById(R.id.common_title_text))
                .setText(R.string.user_infor_phone_check_title);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both fields are passed because either one may hold the keyboard when the screen is left.
        hideKeyboard(codeEdit);
        hideKeyboard(phoneEdit);
    }

    @Override
    protected void onDestroy() {
        // Cancelling first keeps pending ticks from changing the button after the activity is
        // gone.
        codeTimer.cancel();
        super.onDestroy();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back:
                finish();
                break;
            case R.id.id_phone_check_get_phone_check_code_bt:
                // An invalid number returns before the timer starts, so the code button stays
                // usable.
                if (phoneEdit.getText() == null
                        || !StringUtil.isPhone(phoneEdit.getText().toString())) {
                    Toast.makeText(
                            this,
                            getString(R.string.check_toast_not_phone),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The lock and countdown begin before the request is sent, so a failed request
                // still blocks a new one until onFinish.
                codeButton.setClickable(false);
                codeTimer.start();
                codeButton.setBackgroundResource(R.drawable.btn_chek_code_no);
                requestPhoneCode();
                // Focus moves to the code field so the user can type the received code.
                codeEdit.setFocusable(true);
                codeEdit.setFocusableInTouchMode(true);
                codeEdit.requestFocus();
                break;
            case R.id.id_phone_check_phone_check_bt:
                // Only an empty or whitespace-only code is rejected here, and the server judges
                // its content.
                if ("".equals(codeEdit.getText().toString().trim())) {
                    Toast.makeText(
                            this,
                            getString(R.string.check_toast_error_nocheck),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                submitPhoneCheck();
                break;
            default:
                break;
        }
    }

    /**
     * Inner class, so its callbacks can reach codeButton; onFinish undoes the label, clickability
     * and background set when the code was requested.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText(getString(R.string.user_infor_phone_check_get_code));
            codeButton.setClickable(true);
            codeButton.setBackgroundResource(R.drawable.btn_check_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 45300 ms remaining shows "45s".
            codeButton.setText((millisUntilFinished / 1000) + "s");
        }

    }

    /**
     * Public, and called from showToast and the IM callbacks to unlock submission.
     */
    public void setSubmitEnabled(boolean enabled) {
        this.submitButton.setEnabled(enabled);
    }

    private void startQuickCreate() {
        Intent intent = new Intent(this, QuickCreateUserActivity.class);
        startActivityForResult(intent, REQUEST_QUICK_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancel, from quick creation ends this screen.
        if(requestCode == REQUEST_QUICK_CREATE){
            finishToMainOrClose();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    };
    
    /**
     * Only a CheckInfoResult counts as an answer, and its ok flag chooses the toast; failure does
     * not stop the running countdown.
     */
    private void requestPhoneCode() {
        AccountApi.checkAccountInfo(new OnRequestListener() {
            @Override
            public void onResponse(String cancelTag, int requestId,
                    Object result, int errorCode, RequestParams requestParams,
                    Map<String, String> responseHeaders) {
                if (result != null && result instanceof CheckInfoResult) {
                    CheckInfoResult res = (CheckInfoResult) result;
                    if (res.ok) {
                        showToast("验证码获取成功 ");
                    } else {
                        showToast(res.reason);
                    }
                } else {
                    showToast(getString(R.string.requesterror));
                }
            }
        }, this, DeviceUtils.getHardwareId(this), getPhoneNumber());
    }

    private void submitPhoneCheck() {
        // Locked until a reply arrives, and unlocked by showToast or the IM callbacks.
        setSubmitEnabled(false);
        // The number is captured at submit time and written into the returned account below.
        final String phoneNumber = phoneEdit.getText().toString();
        AccountApi.bindMobile(new OnRequestListener() {
            @Override
            public void onResponse(String cancelTag, int requestId,
                    Object result, int errorCode, RequestParams requestParams,
                    Map<String, String> responseHeaders) {
                if (result == null) {
                    showToast(getString(R.string.toast_check_net));
                } else if (result instanceof String) {
                    showToast("手机验证失败  ： " + (String) result);
                } else if (result instanceof UserInforResult) {
                    UserInforResult res = (UserInforResult) result;
                    // All three checks are needed because connectRongIM reads third_token.rongyun.
                    if (res.ok && res.data != null && res.data.third_token != null) {
                        // The reply's account gets the number that was submitted, before it is
                        // saved after the IM connection.
                        res.data.mobile = phoneNumber;
                        connectRongIM(res.data);
                    } else {
                        showToast(res.reason);
                    }
                } else {
                    showToast(getString(R.string.requesterror));
                }
            }
        }, this, DeviceUtils.getHardwareId(this), getPhoneNumber(), codeEdit
                .getText().toString());
    }
    
    /**
     * The account's IM token opens the connection; only onSuccess saves the login and moves on,
     * and onError leaves the user here to retry.
     */
    private void connectRongIM(final UserAccount account){
        IMMessage.OnIMConnectListener listener = new IMMessage.OnIMConnectListener() {
            @Override
            public void onSuccess(String result) {
                setSubmitEnabled(true);
                // Reads AppGlobalInfor.sUserAccount before saveLoginInfo stores the new account
                // two lines below.
                StatisticsApi.reportLoginUser(null, PhoneCheckActivity.this, AppGlobalInfor.sUserAccount.user_id, "1");
                PhoneCheckActivity.this.showToast("验证成功");
                AppGlobalInfor.saveLoginInfo(PhoneCheckActivity.this, account);
                // is_new of 0 closes the screen at once. Any other value opens quick creation, and
                // its return ends this screen through onActivityResult.
                if(account.is_new == 0){
                    finishToMainOrClose();
                }else{
                    startQuickCreate();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The toast and the button change are both posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhoneCheckActivity.this.showToast("手机验证失败");
                        setSubmitEnabled(true);
                    }
                });
            }
        };
        IMApi.connectIM(listener, PhoneCheckActivity.this, account.third_token.rongyun);
    }

    private String getPhoneNumber() {
        return phoneEdit.getText().toString();
    }

    /**
     * The button is re-enabled even when toast is null, and a null message shows nothing.
     */
    private void showToast(final String toast) {
        PhoneCheckActivity.this.setSubmitEnabled(true);
        if (toast != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PhoneCheckActivity.this, toast,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    /**
     * Both modes remove the login activity through the application and finish. Only MODE_MAIN
     * starts MainActivity first.
     */
    private void finishToMainOrClose(){
        if(checkMode == MODE_MAIN){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        FangYanApplication.removeLoginActivity();
        finish();
    }
    
    /**
     * Static launcher: the mode travels as the EXTRA_CHECK_MODE extra and the intent is started
     * through CommonUtil.
     */
    public static final void start(Context context, int mode){
        Intent intent = new Intent(context, PhoneCheckActivity.class);
        intent.putExtra(EXTRA_CHECK_MODE, mode);
        CommonUtil.startActivity(context, intent);
    }

    /**
     * Opens the check in MODE_MAIN, the mode onCreate falls back to.
     */
    public static final void start(Context context){
        start(context, MODE_MAIN);
    }

}
