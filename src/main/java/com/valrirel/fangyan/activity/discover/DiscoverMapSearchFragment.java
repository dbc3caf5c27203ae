/*
 * Web page for map search whose URL is fixed in AppNetConfig and used only when the hosting
 * activity has an intent. It registers a DiscoveryMapSearchJavaScript bridge after the view
 * exists. A global layout listener keeps the bridge's isGlobalShow flag in step with the WebView's
 * height, and that listener is removed when the view is destroyed.
 */
package com.valrirel.fangyan.activity.discover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.core.discovery.DiscoveryMapSearchJavaScript;
import com.valrirel.fangyan.setting.AppNetConfig;

public class DiscoverMapSearchFragment extends BaseWebFragment {

    private final String tag = DiscoverMapSearchFragment.class.getSimpleName();
    private String pluginName = "DiscoverMapSearchPlugin";

    private DiscoveryMapSearchJavaScript javaScript;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Builds the page directly instead of going through the base class view creation.
        return onCreatePage(inflater, container);
    }
    
    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.task_schedule_fragment, null);
        super.onCreatePage(inflater, container);
        javaScript = new DiscoveryMapSearchJavaScript(getActivity());
        String url = getUrlFromIntent();
        if (url != null) {
            setLoadUrl(url);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeLayoutChanges();
        setJavaCallback(pluginName, javaScript);
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_task;
    }

    @Override
    public void onIntoPage() {
        Log.v(tag, "onIntoPage");
    }

    @Override
    public void onLeavePage() {
        Log.v(tag, "onLeavePage");
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener added in onViewCreated so it does not outlive the view. Both
        // references are checked because the listener may never have been added.
        if (layoutListener != null && mWebView != null) {
            mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        layoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.v(tag, "onDestroy");
        super.onDestroy();
    }
    @Override
    public void reload() {
        // Resets the load URL before reloading, so a reload always goes to the map search URL.
        setLoadUrl(getUrlFromIntent());
        super.reload();
    }
    
    private String getUrlFromIntent(){
        // Any intent yields the same configured URL; the intent's extras are not read.
        return getActivity().getIntent() != null ? AppNetConfig.mapSearchUrl : null;
    }
    private void observeLayoutChanges() {
    	layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The flag is set when the WebView is more than 100 pixels shorter than its root
                // view. For example, a root of 1920 and a WebView of 1100 differ by 820, so it
                // becomes true.
                if (mWebView.getRootView().getHeight() - mWebView.getHeight() > 100) {
                	javaScript.isGlobalShow = true;
                }else{
                	javaScript.isGlobalShow = false;
                }
            }
        };
    	mWebView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
