/*
 * A bottom-anchored, full-width dialog wrapping a SnsBar plus cancel and copy-link buttons. Share
 * data given to the panel goes straight to the bar, which does the sharing, while the panel only
 * handles cancel, copy and dismissal. The link to copy comes separately through setTarget.
 */
package com.valrirel.fangyan.activity.sns;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.Toast;

public class SnsPanel extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mCancle;
    private SnsBar mSnsBar;
    private String mTarget;

    public SnsPanel(Context context) {
        super(context, R.style.DownToUpDialogDimStyle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mContext = context;
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {

        setContentView(R.layout.sns_panel);
        mSnsBar = (SnsBar) findViewById(R.id.sns_bar);
        // Registers on the bar view itself, not its buttons, which keep the listeners set during
        // inflation; a click on the bar reaches the default branch and dismisses.
        mSnsBar.setOnClickListener(this);

        mCancle = (TextView) findViewById(R.id.tv_cancel);
        mCancle.setOnClickListener(this);

        findViewById(R.id.sns_copy_link).setOnClickListener(this);

        // set Window prop
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setShareData(ShareData data) {
        mSnsBar.setShareData(data);
    }

    public void setShareData(String json) {
        mSnsBar.setShareData(json);
    }

    /**
     * Any exception from showing is printed and swallowed, so callers never see it; dismiss does
     * the same.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.sns_copy_link:
                // Nothing is copied until setTarget has given a link.
                if (mTarget != null) {
                    ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // A bare id is turned into the video share URL, e.g. 123 becomes the vid=123
                    // page, while an http or https link is copied as is.
                    String url = SnsUtil.getVideoUrl(mTarget);
                    clip.setText(url);
                    if (!TextUtils.isEmpty(url)) {
                        Toast.show(getContext(), "复制成功");
                    }
                }
                break;
            default:
                dismiss();
                break;
        }
    }

    public void setTarget(String target) {
        mTarget = target;
    }
}
