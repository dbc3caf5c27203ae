/*
 * Shows a titled web page with a back button and lets the page start payments through a JSPlugin
 * bound to a PayManager. The title and url come from the two-argument constructor. onViewCreated
 * installs the plugin, sets the title, loads the url and then registers the pay listener. A
 * successful payment is reported to the page through the callback named in
 * mPayManager.mCallBackData. Back navigates within web history first and finishes the activity
 * only when there is nothing to go back to.
 */
package com.valrirel.fangyan.act.frag;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.core.pay.OnPayListener;
import com.valrirel.fangyan.core.pay.PayManager;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.core.util.Toast;

public class CommonWebFragment extends BaseWebFragment implements View.OnClickListener{

    private final String TAG = CommonWebFragment.class.getSimpleName();
    /**
     * Result code put on the host activity when the pay listener is registered and again on each
     * finished payment.
     */
    public static final int PAY_RESULT_CODE = 1;
    /**
     * 支付依赖
     */
    private PayManager mPayManager;
    private TextView mTvTitle;
    private String mTitle;
    private String mUrl;
    /**
     * Leaves title and url null; the title view is then set with null and loadUrl receives null.
     */
    public CommonWebFragment() {
    }

    public CommonWebFragment(String title, String url) {

        this.mTitle = title;
        this.mUrl = url;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.web_fragment_common,
                null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Called first so mWebView is already assigned when setJSPlugin, getWebView and
        // setWebViewTitle use it below.
        super.onViewCreated(view, savedInstanceState);
        mPayManager = new PayManager();
        Log.e(TAG, "CommonWebFragment---------");
        setJSPlugin("JSPlugin", new JSPlugin(mActivity, getWebView(), mPayManager));
        view.findViewById(R.id.common_title_back).setOnClickListener(this);
        mTvTitle = (TextView) view.findViewById(R.id.common_title_text);
        mTvTitle.setText(mTitle);
        mWebView.setWebViewTitle(mTvTitle);
        loadUrl(mUrl);
        setPayListener();
    }

    private void setPayListener() {

        // Sets the activity result before any payment has happened.
        mActivity.setResult(PAY_RESULT_CODE);
        mPayManager.setPayListener(new OnPayListener() {

            @Override
            public void onPayFinish(int code, String msg) {
                Log.e(TAG, "onPayFinish : " + msg);
                // With no activity attached, the page gets the failure JSON through the callback
                // and nothing else runs.
                if (null == mActivity) {
                    callJavaScript(JsStringUtil.getJsString(mPayManager.mCallBackData, "{\"msg\":\"支付错误\",\"ok\":\"FALSE\"}"));
                    return;
                } else {
                    mActivity.setResult(PAY_RESULT_CODE);
                    // Only a message equal to pay_msg_success is reported to the page; any other
                    // message sends nothing.
                    if (getString(R.string.pay_msg_success).equals(msg)) {
                        callJavaScript(JsStringUtil.getJsString(mPayManager.mCallBackData, "{\"msg\":\"\",\"ok\":\"TRUE\"}"));
                    }
                }
            }

            @Override
            public void onPayBegin() {
                Toast.show(mActivity, R.string.pay_msg_starting_pay);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {

        // goBack returns false when there is no web history or no web view, and only then is the
        // activity finished.
        if (!goBack()) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
        }
        // Always returns true, so the back press counts as handled.
        return true;
    }

}
