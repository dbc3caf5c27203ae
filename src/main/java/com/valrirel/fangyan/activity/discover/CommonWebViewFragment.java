/*
 * Shows a web page in the discover section, taking its URL and title from extras on the hosting
 * activity's intent. onCreatePage builds the layout, the JavaScript bridge and the load URL.
 * onViewCreated then registers that bridge under the name "JSPlugin", wires the back button to
 * finish the activity and fills in the title.
 */
package com.valrirel.fangyan.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.core.discovery.CommonWebViewJavaScript;

public class CommonWebViewFragment extends BaseWebFragment {

    private final String tag = CommonWebViewFragment.class.getSimpleName();
    private String pluginName = "JSPlugin";

    private CommonWebViewJavaScript javaScript;
    private Handler handler;
    private ViewGroup rootGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Does not call the base class view creation and builds the page directly, so the returned
        // layout is this fragment's own.
        return onCreatePage(inflater, container);
    }


    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {

        handler = new Handler();
        rootGroup = (ViewGroup) inflater.inflate(R.layout.discovery_square_detail_fragment, null);

        javaScript = new CommonWebViewJavaScript(getActivity());

        String url = getUrlFromIntent();
        // With no "url" extra the load URL is left unset.
        if (url != null) {
            setLoadUrl(url);
        }
        return rootGroup;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setJavaCallback(pluginName, javaScript);
        rootGroup.findViewById(R.id.id_discovery_square_detail_back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity closes the whole screen, not just this fragment.
                getActivity().finish();
            }
        });

        setTitleFromIntent();
    }

    /* 取出Intent中的url，作为 loadUrl */
    private String getUrlFromIntent() {
        Intent intent = getActivity().getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        return url;
    }

    /* 取出Intent中的title，作为Page标题 */
    private void setTitleFromIntent() {
        Intent intent = getActivity().getIntent();
        String title = null;
        if (intent != null) {
            // The key is spelled "tittle", matching the extra written by
            // CommonWebViewlActivity2.start. Any other spelling would leave the title view
            // untouched.
            title = intent.getStringExtra("tittle");
        }
        // The title view changes only when both the layout and a title exist; otherwise it keeps
        // the text set in the layout.
        if (rootGroup != null && title != null) {
            TextView titleTV = (TextView) rootGroup.findViewById(R.id.id_discovery_square_detail_title);
            if (titleTV != null) {
                titleTV.setText(title);
            }
        }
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
        Log.v(tag, "onIntoPage");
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
}
