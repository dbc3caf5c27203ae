/*
 * Withdrawal page that shows either a bind-account view or the withdrawal instructions. The choice
 * depends on whether AccountApi.getBindInfo reports both a nonzero uid and a mobile number.
 * refreshBindState runs on page creation, on every resume, and when the bind view sends message 1
 * to handler. bindDone decides whether tapping the go layout launches the external app or opens
 * BindAccountActivity. The bind view's receiver is registered in onResume and unregistered in
 * onDestroy.
 */
package com.valrirel.fangyan.activity.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.BindInfoResult;
import com.valrirel.fangyan.act.view.BindAccountView;
import com.valrirel.fangyan.activity.account.BindAccountActivity;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;

import java.util.Map;

public class PayDrawalWXFragment extends PageFragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout goWxLayout;
    private TextView copyButton;
    private LinearLayout wxDrawalLayout;
    private BindAccountView bindView;

    /**
     * Starts true, so a tap before the first bind reply arrives tries to launch the app rather
     * than the bind screen.
     */
    private boolean bindDone = true;

    public PayDrawalWXFragment() {
        super();
    }

    @Override
    public String getPageTitle() {
        return "提现";
    }

    @Override
    public void onIntoPage() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bindView != null) {
            bindView.unregisterWxReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // bindView is null until onCreatePage runs, so a resume before that registers nothing and
        // skips the refresh.
        if (bindView != null) {
            bindView.registerWxReceiver();
            refreshBindState();
        }
    }

    @Override
    public void onLeavePage() {

    }


    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.pay_drawal_wx_fragment, null);
        goWxLayout = (LinearLayout) rootView.findViewById(R.id.ly_goto_wx);
        goWxLayout.setOnClickListener(this);
        copyButton = (TextView) rootView.findViewById(R.id.tv_pay_copy);
        copyButton.setOnClickListener(this);
        wxDrawalLayout = (LinearLayout) rootView.findViewById(R.id.ly_drawal_wx);

        bindView = (BindAccountView) rootView.findViewById(R.id.view_bind);
        // Gives the bind view this fragment's handler, so it can ask for a refresh by sending what
        // == 1.
        bindView.setHandler(handler);
        // Both views stay hidden until a bind reply decides which one to show; a missing reply or
        // an ok of false keeps them hidden.
        bindView.setVisibility(View.GONE);
        wxDrawalLayout.setVisibility(View.GONE);
        refreshBindState();
        return rootView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_copy:
                // Copies this fixed string, trimmed, to the clipboard and confirms with a toast.
                copyToClipboard("demo_public_account");
                break;
            case R.id.ly_goto_wx:
                if(bindDone) {
                    // When the app is not installed the tap does nothing.
                    if (PhoneUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                    }
                }else{
                    BindAccountActivity.startNeedBind(getActivity(),true);
                }
                break;
            default:
                break;
        }
    }

    public void copyToClipboard(String content) {
        ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(content.trim());
        Toast.show(getActivity(), "已复制到剪切板，可在微信中直接粘贴查找");
    }

    private void refreshBindState(){
        AccountApi.getBindInfo(new OnRequestListener() {
            @Override
            public void onResponse(String addr, int type, Object obj, int actionId, Request request, Map<String, String> headMap) {
                if (obj != null && obj instanceof BindInfoResult) {
                    BindInfoResult infoResult = (BindInfoResult) obj;
                    if (infoResult.ok == true) {
                        // Bound means a nonzero uid and a non-empty mobile. For example, uid 5
                        // with an empty mobile counts as unbound and shows the bind view.
                        if (infoResult.data.uid != 0 && !TextUtils.isEmpty(infoResult.data.mobile)) {
                            bindDone = true;
                            bindView.setVisibility(View.GONE);
                            wxDrawalLayout.setVisibility(View.VISIBLE);
                        } else {
                            bindDone = false;
                            bindView.setVisibility(View.VISIBLE);
                            wxDrawalLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, getActivity());
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshBindState();
                    break;
                default:
                    break;
            }
        }
    };
}
