/*
 * Shows a web page from the configured address in a web view, with a JSPlugin object exposed to
 * its scripts under the name "JSPlugin". When a started activity returns RESULT_FIRST_USER, a
 * callback script from JsStringUtil runs in the page. A broadcast receiver for a WeChat login
 * action only logs the code it carries.
 */
package com.valrirel.fangyan.act.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.dravilix.mediaplayer.util.Log;

public class AccountFragment extends BaseWebFragment {
    private static final String TAG = AccountFragment.class.getSimpleName();

    private WxLoginReceiver receiver;

    private String url = AppNetConfig.virtualCoinUrl;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setJSPlugin("JSPlugin", new JSPlugin(activity, getWebView()));
        loadUrl(url);


        //微信登录消息的接收器与过滤器（接收器未注册）
        receiver = new WxLoginReceiver();
        IntentFilter filter  = new IntentFilter();
        filter.addAction("com.ACTION_WX_LOGIN");
    }



    @Override
    public boolean onBackPressed() {
        Activity activity = getActivity();
        if (activity != null) activity.finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_FIRST_USER runs the script callback; RESULT_OK, RESULT_CANCELED and any
        // other code are ignored here.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            callJsMethod(JsStringUtil.buildCallbackJs());
        }
    }




    class WxLoginReceiver extends BroadcastReceiver {


        public WxLoginReceiver(){

        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ACTION_WX_LOGIN".equals(action)) {

                // Only this action is handled, and only by logging the EXTRA_CODE string; any
                // other action is ignored.
                Log.d(TAG, "wx mBroadcastReceiver code: " + intent.getStringExtra("EXTRA_CODE"));
            }
        }
    }

}
