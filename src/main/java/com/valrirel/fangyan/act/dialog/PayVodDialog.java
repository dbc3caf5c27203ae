/*
 * Confirmation dialog that asks the user to pay to watch a video, with cancel and enter buttons
 * reported through an OnButtonListener. The setters return the dialog, so calls can be chained,
 * for example setPayPrice, then setButtonListener, then show.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;

public class PayVodDialog extends Dialog implements View.OnClickListener {
    private TextView mTvPayDesc;
    private OnButtonListener mButtonListener;

    public PayVodDialog(Context context, boolean isCancel) {
        this(context, isCancel, false);
    }

    public PayVodDialog(Context context, boolean isCancel, boolean isInput) {
        super(context, R.style.DialogConfirm);
        // isInput asks for the soft keyboard to be visible when the window appears.
        if (isInput) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // isCancel controls both the back key and touches outside the window.
        setCancelable(isCancel);
        setCanceledOnTouchOutside(isCancel);
        setContentView(R.layout.dialog_pay_vod);
        mTvPayDesc = (TextView) findViewById(R.id.tv_pay_vod_desc);
        findViewById(R.id.btn_pay_vod_cancel).setOnClickListener(this);
        findViewById(R.id.btn_pay_vod_enter).setOnClickListener(this);
    }

    public PayVodDialog setPayPrice(String price) {
        // price must be a numeric string such as "12.5", since Float.parseFloat throws on anything
        // else. It is formatted with the pattern "#0" before going into the message.
        String payDesc = getContext().getString(R.string.task_pay_money_watch_video, StringUtils.formartAmout(Float.parseFloat(price), "#0"));
        mTvPayDesc.setText(payDesc);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog before the listener runs, and with no listener set the
        // buttons only close it.
        dismiss();
        if (mButtonListener != null) {
            switch (v.getId()) {
                case R.id.btn_pay_vod_cancel:
                    mButtonListener.cancel();
                    break;
                case R.id.btn_pay_vod_enter:
                    mButtonListener.enter();
                    break;
            }
        }
    }

    public PayVodDialog setButtonListener(OnButtonListener lsn) {
        mButtonListener = lsn;
        return this;
    }

    public interface OnButtonListener {
        void cancel();

        void enter();
    }
}
