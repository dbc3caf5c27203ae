/*
 * Links a phone number to the current account with a verification code. Get-code checks the number
 * with StringUtil.isPhone, starts a 60-second countdown that locks the button, and calls
 * checkAccountInfo. Bind sends the number and code through loginByMobile. Both requests share one
 * listener that dispatches on the request URL, and the screen finishes once the bind result is ok.
 * A main-thread Handler posts toasts and handles two messages: MSG_SET_CODE fills the code field
 * and submits a second later, and MSG_RESET_SENDING clears sendingFlag.
 */
package com.valrirel.fangyan.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.account.CheckInfoResult;
import com.valrirel.fangyan.core.util.StringUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.Map;

/**
 * 绑定手机号
 */
public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = PhoneBindActivity.class.getSimpleName();
    private static final int MSG_SET_CODE = 1;
    private static final int MSG_RESET_SENDING = 2;

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button bindButton;

    private TextView titleText;

    /**
     * Set back to 0 when MSG_RESET_SENDING is handled.
     */
    private int sendingFlag = 0;
    /**
     * Created with the no-argument constructor during construction, so it uses the main thread's
     * looper and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_CODE:
                    codeEdit.setText((String) msg.obj);
                    // Submits 1000 ms after the code is placed in the field, through the same
                    // submitBind path as the bind button.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submitBind();
                        }
                    }, 1000);
                    break;
                case MSG_RESET_SENDING:
                    sendingFlag = 0;
                    break;
                default:
                    break;
            }
        }

    };
    private CodeCountDownTimer countDownTimer;

    private OnRequestListener requestListener = new OnRequestListener() {

        @Override
        public void onResponse(String url, int type, Object obj, int resultType, RequestParams params,
                               Map<String, String> responseHeaders) {
            // One listener serves both requests, so the URL decides which result type to expect.
            if (AppNetConfig.checkAccountInfoUrl.equals(url)) {
                // Only type 1 with a non-null result counts as a reply; anything else is reported
                // as a network failure.
                if (type == 1 && obj != null) {
                    CheckInfoResult checkInfo = (CheckInfoResult) obj;
                    if (!checkInfo.ok) {
                        showToast(checkInfo.reason);
                    } else {
                        if (obj instanceof String) {
                            showToast(obj.toString());
                        } else {
                            showToast("验证码获取成功 ");
                        }
                    }
                } else {
                    showToast("网络请求失败");
                }
            } else if (AppNetConfig.loginByMobileUrl.equals(url)) {
                if (obj != null && obj instanceof BaseResult) {
                    BaseResult loginResult = (BaseResult) obj;

                    if (loginResult.ok) {
                        // Finishing returns to BindAccountActivity, whose onResume reloads the
                        // bind info and shows the new number.
                        finish();
                    } else {
                        Toast.show(PhoneBindActivity.this, loginResult.reason);
                    }
                } else {
                    Toast.show(PhoneBindActivity.this, "绑定失败");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 60000 ms total with 1000 ms ticks gives the roughly one-minute lock on the get-code
        // button.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_bind_phone);
        findViewById(R.id.common_title_back).setOnClickListener(this);

        getCodeButton = (Button) findViewById(R.id.id_phone_check_get_phone_check_code_bt);
        getCodeButton.setOnClickListener(this);

        bindButton = (Button) findViewById(R.id.id_phone_check_phone_check_bt);
        bindButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.id_phone_check_phone_number);
        codeEdit = (EditText) findViewById(R.id.id_phone_check_code);

        titleText = (TextView) findViewById(R.id.common_title_text);
        titleText.setText("绑定账号");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_phone_check_get_phone_check_code_bt:
                Log.i(TAG, "onClick");
                // The number is checked before the timer starts, so an invalid number never locks
                // the button.
                if (phoneEdit.getText() == null || !StringUtil.isPhone(phoneEdit.getText().toString())) {
                    android.widget.Toast.makeText(this, getString(R.string.check_toast_not_phone), android.widget.Toast.LENGTH_LONG).show();
                    return;
                }
                // The countdown starts before the request is sent and runs whatever the server
                // answers.
                countDownTimer.start();
                getCodeButton.setBackgroundResource(R.drawable.btn_chek_code_no);
                requestCode();
                codeEdit.setFocusable(true);
                codeEdit.setFocusableInTouchMode(true);
                codeEdit.requestFocus();
                break;
            case R.id.id_phone_check_phone_check_bt:
                // A code that is blank after trimming is rejected, but submitBind sends the
                // untrimmed text.
                if ("".equals(codeEdit.getText().toString().trim())) {
                    android.widget.Toast.makeText(this, getString(R.string.check_toast_error_nocheck), android.widget.Toast.LENGTH_LONG).show();
                    return;
                }
                submitBind();
                break;
            case R.id.common_title_back:
            	finish();
            default:
                break;
        }
    }

    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label, clickability and background once the countdown ends.
            getCodeButton.setText(getString(R.string.user_infor_phone_check_get_code));
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.btn_check_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Integer division truncates, so 42500 ms left shows "42s".
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both fields are cleared of the keyboard, since either one may hold focus.
        hideKeyboard(codeEdit);
        hideKeyboard(phoneEdit);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from touching the button after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void hideKeyboard(View edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // 隐藏键盘
    }

    private void requestCode() {
        AccountApi.checkAccountInfo(requestListener, this, DeviceUtils.getHardwareId(this), getPhone());
    }

    private void submitBind() {
        // Reads both fields when called, so a delayed submit from MSG_SET_CODE uses whatever they
        // hold at that moment.
        AccountApi.loginByMobile(requestListener, this, getPhone(), codeEdit.getText().toString());
    }

    private String getPhone() {
        return phoneEdit.getText().toString();
    }

    private void showToast(final String message) {
        // A null message is dropped. Posting through the handler shows the toast on the main
        // thread whichever thread the listener runs on.
        if (message == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(PhoneBindActivity.this, message, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static final void start(Context context) {
        Intent intent = new Intent(context, PhoneBindActivity.class);
        context.startActivity(intent);
    }
}
