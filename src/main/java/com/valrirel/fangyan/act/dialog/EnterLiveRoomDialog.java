/*
 * Full-screen dialog with back and start buttons and two sharing buttons. Back and start notify
 * the optional listener and then dismiss. The share buttons pass their own view id and the current
 * shareData to SnsUtil and leave the dialog open. The constructor builds SnsUtil from an Activity
 * found through the given context, so it exists before any click.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.sns.ShareData;
import com.valrirel.fangyan.activity.sns.SnsUtil;

public class EnterLiveRoomDialog extends Dialog implements View.OnClickListener{
private ClickStartListener clickStartListener;
/**
 * Stored here but read only while building SnsUtil.
 */
private Context context;
    private ShareData shareData;
    private SnsUtil snsUtil;
    public interface ClickStartListener {
        public void onStart();
        public void onBack();
    }

    public void setClickStartListener(ClickStartListener clickStartListener) {
        this.clickStartListener = clickStartListener;
    }

    public EnterLiveRoomDialog(Context context, boolean cancelable) {
        super(context, R.style.DialogFullScreen);
        initSns(context);
        initViews(cancelable);
    }

    private void initViews(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setContentView(R.layout.dialog_enter_liveroom);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);

        findViewById(R.id.sns_qq).setOnClickListener(this);
        findViewById(R.id.sns_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The listener is optional, and dismiss runs whether or not it is set.
                if(clickStartListener != null) {
                    clickStartListener.onBack();
                }
                dismiss();
                break;
            case R.id.btn_start:
                if(clickStartListener != null) {
                    clickStartListener.onStart();
                }
                dismiss();
                break;
            case R.id.sns_qq:
                // The clicked view's id is passed as the share target. shareData is whatever
                // setShareData last stored and is null if it was never called.
                share(R.id.sns_qq);
                break;

            case R.id.sns_wx:
                share(R.id.sns_wx);
                break;
        }
    }
    private void share(int id) {
        snsUtil.share(id, shareData);
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    /**
     * Finds an Activity in three steps: the context itself; otherwise the base context of a
     * ContextWrapper; otherwise the application's top activity.
     */
    private void initSns(Context context) {
        this.context = context;

        if (context instanceof Activity) {
            snsUtil = new SnsUtil((Activity) context);
        } else if (context instanceof ContextWrapper) {
            // Only one level of wrapping is removed, so an Activity wrapped twice falls through to
            // the top-activity fallback.
            Context _c = ((ContextWrapper) context).getBaseContext();
            if (_c instanceof Activity) {
                snsUtil = new SnsUtil((Activity) _c);
            }
        }
        if (snsUtil == null) {
            snsUtil = new SnsUtil(FangYanApplication.getTopActivity());
        }

    }
}
