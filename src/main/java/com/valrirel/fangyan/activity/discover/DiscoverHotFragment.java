/*
 * Web page for the "热门" tab that loads a fixed hot-content URL and talks to it through a
 * JavaScript plugin named "DiscoveryHotPlugin". Native page events become script calls: entering
 * the page runs the into-page script, and every resume runs the resume script.
 */
package com.valrirel.fangyan.activity.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment2;
import com.valrirel.fangyan.core.discovery.DiscoveryHotJavaScript;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

public class DiscoverHotFragment extends BaseWebFragment2 {

    private final String tag = DiscoverHotFragment.class.getSimpleName();
    private String pluginName = "DiscoveryHotPlugin";

    private DiscoveryHotJavaScript javaScript;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Log.v(tag, "onCreateView");
        // The bridge object is created after the parent's view creation returns.
        javaScript = new DiscoveryHotJavaScript(getActivity());
        return v;
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.discover_hot_fragment, null);

        Log.v(tag, "onCreatePage");

        // Logs the current call stack under this tag, which shows what triggered page creation.
        StringUtils.printStack(tag);


        setJavaCallback(pluginName, javaScript);

        // The URL comes from AppNetConfig rather than from an intent, so every instance shows the
        // same page.
        setLoadUrl(AppNetConfig.discoverHotUrl);
        return view;
    }

    @Override
    public String getPageTitle() {
        return "热门";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_discover;
    }

    @Override
    public void onIntoPage() {
        Log.v(tag, "onIntoPage");

        // Runs each time the page becomes the visible tab, separately from the resume script sent
        // in onResume.
        callJsMethod(JsStringUtil.intoPageScript());
    }

    @Override
    public void onLeavePage() {
        Log.v(tag, "onLeavePage");
    }

    @Override
    public void onDestroy() {
        Log.v(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.v(tag, "onHiddenChanged hidden:" + hidden);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(tag, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(tag, "onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The resume script is sent on every fragment resume, including the first, after the
        // parent's own resume handling.
        callJsMethod(JsStringUtil.resumeScript());

        Log.v(tag, "onResume");
    }
}
