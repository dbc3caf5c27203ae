/*
 * Hosts the square search web page on BaseWebFragment: onCreateView builds the page straight from
 * onCreatePage, which sets the configured search URL and creates a DiscoverSquareSearchJavaScript
 * bridge. onViewCreated registers the bridge and attaches a global-layout listener to mWebView
 * that keeps the bridge's isGlobalShow flag in step with whether the soft keyboard appears open.
 * onDestroyView detaches that listener.
 */
package com.valrirel.fangyan.activity.discover;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.core.discovery.DiscoverSquareSearchJavaScript;
import com.valrirel.fangyan.setting.AppNetConfig;

public class DiscoverSquareSearchFragment extends BaseWebFragment {

    private final String logTag = DiscoverSquareSearchFragment.class.getSimpleName();

    private String pluginName = "DiscoverSquareSearchPlugin";

    private Handler handler;

    private DiscoverSquareSearchJavaScript javaScript;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Skips the base class's onCreateView, so only onCreatePage's setup runs and its layout
        // becomes the fragment's view.
        return onCreatePage(inflater, container);
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {

        handler = new Handler();

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.discover_square_search_fragment, null);

        // Created here, before onViewCreated registers it, since setJavaCallback there needs the
        // instance.
        javaScript = new DiscoverSquareSearchJavaScript(getActivity());

        String url = getSearchUrl();
        // A null config value leaves the load URL unset rather than passing null on.
        if (url != null) {
            setLoadUrl(url);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setJavaCallback(pluginName, javaScript);

        // mWebView must be non-null by now, since the listener is attached to its view tree at
        // once.
        observeKeyboard();

    }


    @Override
    public String getPageTitle() {
        return "搜索";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_task;
    }

    @Override
    public void onIntoPage() {
        Log.v(logTag, "onIntoPage");
    }

    @Override
    public void onLeavePage() {
        Log.v(logTag, "onLeavePage");
    }

    @Override
    public void onDestroy() {
        Log.v(logTag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Both checks matter: the listener may never have been attached, and mWebView may already
        // be gone.
        if (keyboardListener != null && mWebView != null) {
            mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        // Cleared so a second onDestroyView does not try to remove it again.
        keyboardListener = null;
        super.onDestroyView();
    }


    //////////////////////////////////////////////////Private Methods////////////////////////////////////

    private String getSearchUrl() {
        return AppNetConfig.squareSearchUrl;
    }


    private void observeKeyboard() {

        // 软键盘隐藏和打开回调
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //比较Activity根布局与当前布局的大小
                int heightDiff = mWebView.getRootView().getHeight() - mWebView.getHeight();
                // e.g. a 1920 px root and a 1100 px web view differ by 820, above 100, so the
                // keyboard counts as shown; a 50 px difference counts as hidden.
                if (heightDiff > 100) {
                    //大小超过100时，一般为显示虚拟键盘事件
                    javaScript.isGlobalShow = true;
                } else {
                    javaScript.isGlobalShow = false;
                }
            }
        };
        // Fires on every layout pass of the web view's tree, so isGlobalShow is refreshed on each
        // layout change.
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

}
