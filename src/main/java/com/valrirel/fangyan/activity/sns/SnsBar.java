/*
 * A bar of five share buttons that, once inflated, sends each click together with the current
 * ShareData to a SnsUtil, which it builds from the Activity behind its context. Share data must be
 * set before a click, or the click only logs a warning. Callers may instead take over the clicks
 * with setClickListener and trigger share(int) themselves.
 */
package com.valrirel.fangyan.activity.sns;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;

public class SnsBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = SnsBar.class.getSimpleName();

    private SnsUtil mSnsUtil;
    private ShareData mData;

    public View msns_wx;
    public View msns_wf;
    public View msns_qq;
    public View msns_qz;
    public View msns_wb;


    public SnsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUtil(context);
    }

    public SnsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUtil(context);
    }

    public SnsBar(Context context) {
        super(context);
        initUtil(context);
    }

    /**
     * Only visitKind 2 changes anything: it hides the wx and qq buttons; other values leave
     * visibility as it is.
     */
    public void setShowOrHide(int visitKind) {
        if (2 == visitKind) {
            msns_wx.setVisibility(GONE);
            msns_qq.setVisibility(GONE);
        }
    }

    /**
     * Finds an Activity for SnsUtil: the context itself, else the base context of one wrapper
     * layer, else the app's top activity, so mSnsUtil is never left unset.
     */
    private void initUtil(Context context) {
        if (context instanceof Activity) {
            mSnsUtil = new SnsUtil((Activity) context);
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                mSnsUtil = new SnsUtil((Activity) baseContext);
            }
        }

        if (mSnsUtil == null) {
            mSnsUtil = new SnsUtil(FangYanApplication.getTopActivity());
        }
    }

    /**
     * The layout must contain all five button ids, each wired to this bar's onClick; the fields
     * stay null until this runs, so setShowOrHide and setClickListener must come after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        msns_wx = findViewById(R.id.sns_wx);
        msns_wx.setOnClickListener(this);
        msns_wf = findViewById(R.id.sns_wf);
        msns_wf.setOnClickListener(this);
        msns_qq = findViewById(R.id.sns_qq);
        msns_qq.setOnClickListener(this);
        msns_qz = findViewById(R.id.sns_qz);
        msns_qz.setOnClickListener(this);
        msns_wb = findViewById(R.id.sns_wb);
        msns_wb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked button's id is passed through so SnsUtil can map it to a platform.
        if (mData == null) {
            Log.w(TAG, "no video data to share.");
        } else {
            mSnsUtil.share(v.getId(), mData);
        }
    }

    /**
     * The five share buttons report their clicks to listener instead of sharing at once; it shares
     * with share(int) when it is ready.
     */
    public void setClickListener(View.OnClickListener listener) {
        msns_wx.setOnClickListener(listener);
        msns_wf.setOnClickListener(listener);
        msns_qq.setOnClickListener(listener);
        msns_qz.setOnClickListener(listener);
        msns_wb.setOnClickListener(listener);
    }

    /**
     * Shares the share data to the platform of the button id.
     */
    public void share(int id) {
        if (mData == null) {
            Log.w(TAG, "no video data to share.");
        } else {
            mSnsUtil.share(id, mData);
        }
    }

    public void setShareData(ShareData data) {
        mData = data;
    }

    /**
     * Replaces the data with whatever the JSON parser returns for this string.
     */
    public void setShareData(String json) {
        mData = ShareData.createByJson(json);
    }
}
