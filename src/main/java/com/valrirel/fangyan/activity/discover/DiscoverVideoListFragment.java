/*
 * Shows a map video list web page on BaseWebFragment, with the URL taken from the host activity's
 * "url" intent extra. onCreateView builds the page directly through onCreatePage, which creates a
 * DiscoveryMapVideoListJavaScript bridge. onViewCreated registers the bridge under pluginName, and
 * reload re-reads the extra before reloading.
 */
package com.valrirel.fangyan.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.core.discovery.DiscoveryMapVideoListJavaScript;

public class DiscoverVideoListFragment extends BaseWebFragment {

    private final String logTag = DiscoverVideoListFragment.class.getSimpleName();

    private String pluginName = "DiscoverMapVideoListPlugin";

    private DiscoveryMapVideoListJavaScript javaScript;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Skips the base class's onCreateView; the layout from onCreatePage becomes the fragment's
        // view.
        return onCreatePage(inflater, container);
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.task_schedule_fragment, null);
        // Runs the base class's page setup and discards the view it returns.
        super.onCreatePage(inflater, container);


        javaScript = new DiscoveryMapVideoListJavaScript(getActivity());

        String url = getListUrl();
        // A missing extra leaves the load URL unset here.
        if (url != null) {
            setLoadUrl(url);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered only once the view exists; the bridge itself was created in onCreatePage.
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
        // Re-reads the extra on each call, so reload uses the host intent's current URL, null
        // included.
        String url = getListUrl();
        setLoadUrl(url);
        super.reload();

    }

    //////////////////////////////////////////////////Private Methods////////////////////////////////////

    private String getListUrl() {
        // getActivity() must be non-null, so this only works while the fragment is attached.
        Intent i = getActivity().getIntent();
        if (i != null) {
            return i.getStringExtra("url");
        }

        return null;
    }
}
