/*
 * Collects a real name and an ID card number, and enables the apply button only while both fields
 * hold text. On a click it validates the input before requesting a certification URL through
 * UserInfoApi. The two text watchers write mHasName and mHasID, and checkEnableClick reads both to
 * switch the button on or off. startApply checks the name, the ID, the ID format, the network and
 * the installed app, in that order, and stops at the first failure. Only input that passes all of
 * them reaches the request, whose callback either opens the returned URL through a deep link or
 * shows an error.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.model.AttestationURLResult;
import com.valrirel.fangyan.core.util.NoDoubleClickUtils;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.StringUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.UserInfoApi;

import java.net.URLEncoder;
import java.util.Map;

public class AttestastionHolder extends BaseHolder implements View.OnClickListener {

    private EditText mEdtTrueName;
    private EditText mEdtIDCard;
    private Button mBtnApply;
    /**
     * These initializers run after BaseHolder's constructor has already called initHolderView, so
     * they reset the flags to false. The views assigned inside initHolderView keep their values
     * only because those fields have no initializer.
     */
    private boolean mHasName = false;
    private boolean mHasID = false;

    public AttestastionHolder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {
        View view = View.inflate(mContext, R.layout.holder_attestastion_view, null);
        mEdtTrueName = (EditText) view.findViewById(R.id.edt_true_name);
        mEdtTrueName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the raw length is counted, so a name of three spaces sets the flag and can
                // enable the button; startApply later trims it to empty and shows name_not_empty.
                if (s.length() > 0) {
                    mHasName = true;
                } else {
                    mHasName = false;
                }
                checkEnableClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEdtIDCard = (EditText) view.findViewById(R.id.edt_id_card);
        mEdtIDCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mHasID = true;
                } else {
                    mHasID = false;
                }
                checkEnableClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnApply = (Button) view.findViewById(R.id.btn_attestastion_apply);
        mBtnApply.setOnClickListener(this);
        return view;
    }

    @Override
    public void refreshHolderView(@Nullable Object msg) {

    }

    @Override
    public void onClick(View v) {
        // A rapid second tap is dropped here, before any validation or request starts.
        if (NoDoubleClickUtils.isDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.btn_attestastion_apply:
                startApply();
                break;
        }
    }

    /**
     * 判断是否能点击
     */
    private void checkEnableClick() {
        // Both fields must be non-empty, and clearing either one disables the button again.
        if (mHasName && mHasID) {
            mBtnApply.setEnabled(true);
        } else {
            mBtnApply.setEnabled(false);
        }
    }

    /**
     * 发起申请
     */
    private void startApply() {
        String name = mEdtTrueName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.show(mContext, R.string.name_not_empty);
            return;
        }
        String idCard = mEdtIDCard.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) {
            Toast.show(mContext, R.string.id_card_not_empty);
            return;
        }
        if (!StringUtil.isIDCard(idCard)) {
            Toast.show(mContext, R.string.id_card_err);
            return;
        }
        // mHasNet comes from BaseHolder and stays true unless the owner calls setHasNet(false).
        if (!mHasNet) {
            Toast.show(mContext, R.string.toast_check_net);
            return;
        }
        // Without the app the request is skipped, and the dialog's right button is the only one
        // that starts the download.
        if (!PhoneUtils.hasAlipay(mContext)) {
            ConfirmDialog d = new ConfirmDialog(mContext, false);
            d.setTitleText(R.string.download_alipay);
            d.setButtonTextColor("#66000000", "#ff333333");
            d.setButtonText(R.string.cancel, R.string.enter);
            d.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_btn_right:
                            PhoneUtils.downloadAlipay(mContext);
                            break;
                    }
                }
            });
            d.show();
            return;
        }
        UserInfoApi.getZhimaAttestationUrl(new OnRequestListener() {
            @Override
            public void onResponse(String url, int ret, Object msg, int subId, RequestParams reqParam,
                                   Map<String, String> headers) {
                // A null msg or one of an unexpected type falls through to the generic error toast
                // below.
                if (msg != null && msg instanceof AttestationURLResult) {
                    AttestationURLResult result = (AttestationURLResult) msg;
                    if (result.ok) {
                        Intent action = new Intent(Intent.ACTION_VIEW);
                        // certify_url is URL-encoded so its own ? and & characters stay inside the
                        // url parameter instead of splitting the outer query.
                        action.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(result.data.certify_url)));
                        mContext.startActivity(action);
                        return;
                    } else if (!TextUtils.isEmpty(result.reason)) {
                        Toast.show(mContext, result.reason);
                        return;
                    }
                }
                Toast.show(mContext, R.string.attestastion_request_err);
            }

        }, mContext, name, idCard);
    }
}
