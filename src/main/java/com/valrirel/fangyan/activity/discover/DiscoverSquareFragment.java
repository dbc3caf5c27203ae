/*
 * Hosts the discovery square web page on BaseWebFragment2: onCreatePage sets the page URL, builds
 * a DiscoverySquareJavaScript bridge on the host activity, registers it and returns its own
 * inflated layout. Entering the page and every resume each run a script from JsStringUtil in the
 * web view.
 */
package com.valrirel.fangyan.activity.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment2;
import com.valrirel.fangyan.core.discovery.DiscoverySquareJavaScript;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

public class DiscoverSquareFragment extends BaseWebFragment2 {



    private DiscoverySquareJavaScript javaScript;
    /**
     * Key under which setJavaCallback registers the bridge.
     */
    private String pluginName = "DiscoverySquarePlugin";

    private final String logTag = DiscoverSquareFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        Log.v(logTag,"onCreateView");
        return v;
    }


    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.discover_square_fragment, null);
        Log.v(logTag,"onCreatePage");
        // Logs the current call stack under this tag, showing which path triggered page creation.
        StringUtils.printStack(logTag);

            // The square page loads AppNetConfig.discoverSquareUrl. Its script bridge is registered below under
            // "DiscoverySquarePlugin".
            setLoadUrl(AppNetConfig.discoverSquareUrl);

        // Needs getActivity(), so this only works once the fragment is attached; the same instance
        // is registered under pluginName right after.
        javaScript = new DiscoverySquareJavaScript(getActivity());

        setJavaCallback(pluginName, javaScript);

        return view;

    }




    @Override
    public String getPageTitle() {
        return "广场";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_discover;
    }

    @Override
    public void onIntoPage() {
        // Runs the script from JsStringUtil.intoPageScript() every time this page is entered.
        callJsMethod(JsStringUtil.intoPageScript());

    }

    @Override
    public void onLeavePage() {
    }


    @Override
    public void onResume() {
        // The resume script runs after the base class's onResume, on every resume and not only the
        // first.
        super.onResume();

        //更新红点信息
        callJsMethod(JsStringUtil.resumeScript());

        Log.v(logTag,"onResume");
    }
}
