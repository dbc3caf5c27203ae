/*
 * Shows a video detail web page on BaseWebFragment, with the URL taken from the host activity's
 * "url" intent extra. onCreateView builds the page directly through onCreatePage, which creates a
 * DiscoveryHotJavaScript bridge holding jsHandler. onViewCreated registers the bridge under
 * pluginName, and reload re-reads the extra before reloading. A handler message with what 1 calls
 * the page's window.buyvideo with the escaped message text.
 */
package com.valrirel.fangyan.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.core.discovery.DiscoveryHotJavaScript;

public class DiscoverVideoDetailFragment extends BaseWebFragment {

    private final String logTag = DiscoverVideoDetailFragment.class.getSimpleName();

    private String pluginName = "DiscoverVideoDetailPlugin";

    private DiscoveryHotJavaScript javaScript;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Skips the base class's onCreateView; the layout from onCreatePage becomes the fragment's
        // view.
        return onCreatePage(inflater, container);
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.task_schedule_fragment, null);
        // Lets the base class run its own page setup; the view it returns is discarded.
        super.onCreatePage(inflater, container);

        // jsHandler is a field initializer, so it exists before this runs.
        javaScript = new DiscoveryHotJavaScript(getActivity(),jsHandler);

        String url = getDetailUrl();
        // A missing extra leaves the load URL unset here.
        if (url != null) {
            setLoadUrl(url);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setJavaCallback(pluginName, javaScript);

    }


    @Override
    public String getPageTitle() {
        return "任务";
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
    public void reload() {
        // Re-reads the extra and sets it before super.reload, so the base reloads the current URL;
        // unlike onCreatePage, a null URL is passed through.
        String url = getDetailUrl();
        setLoadUrl(url);
        super.reload();

    }

    //////////////////////////////////////////////////Private Methods////////////////////////////////////

    private String getDetailUrl() {
        // getActivity() must be non-null, so this only works while the fragment is attached.
        Intent i = getActivity().getIntent();
        if (i != null) {
            return i.getStringExtra("url");
        }

        return null;
    }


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

    //Handler用于JS执行后返回的Java层参数

    private String buyVideoJsPrefix = "javascript:window.buyvideo('";
    /**
     * Bound to the Looper of the thread that constructs the fragment; only what 1 is handled.
     */
    Handler jsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:

                    DiscoverVideoDetailFragment.this.callJsMethod(buyVideoJsPrefix+escapeJsString(msg.obj.toString())+"')");
                    break;
                default:
                    break;
            }
        }
    };
}
