package com.valrirel.fangyan.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment2;
import com.valrirel.fangyan.core.discovery.DiscoveryTradeJavaScript;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

public class DiscoverTradeFragment extends BaseWebFragment2 {

    private final String logTag = DiscoverTradeFragment.class.getSimpleName();

    private String pluginName = "DiscoveryTradePlugin";


    private DiscoveryTradeJavaScript javaScript;

    //为1时在onResume中重新加载页面
    public static int reloadPending = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        Log.v(logTag, "onCreateView");
        return view;
    }


    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.discover_square_fragment, null);
        Log.v(logTag, "onCreatePage");

        StringUtils.printStack(logTag);
        //设定目标url
        setLoadUrl(AppNetConfig.discoverTradeUrl);
        
        // jsHandler is a field initializer, so it already exists when onCreatePage runs and can be
        // handed to the bridge.
        javaScript = new DiscoveryTradeJavaScript(getActivity(),jsHandler);

        setJavaCallback(pluginName, javaScript);

        return view;

    }


    @Override
    public String getPageTitle() {
        return "版权交易";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_discover;
    }

    @Override
    public void onIntoPage() {
        callJsMethod(JsStringUtil.intoPageScript());

    }

    @Override
    public void onLeavePage() {

    }

    //Handler用于JS执行后返回的Java层参数

    private String buyVideoJsPrefix = "javascript:window.buyvideo('";
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * callJsMethod runs on that thread.
     */
    Handler jsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:

                    DiscoverTradeFragment.this.callJsMethod(buyVideoJsPrefix+escapeJsString(msg.obj.toString())+"')");
                    break;
                default:
                    break;
            }
        }
    };

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == 0x7f || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c == '%' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    ////////////////////////////////////////////////////Override Methods//////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();

        //更新红点信息
        callJsMethod(JsStringUtil.resumeScript());

        // Reset after the reload so one request causes exactly one reload.
        if(1 == reloadPending){
            reLoad();
            reloadPending =0;
        }

        Log.v(logTag, "onResume");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
