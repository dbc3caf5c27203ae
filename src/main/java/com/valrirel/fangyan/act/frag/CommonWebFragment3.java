/*
 * Shows one web page under a title bar, taking the title and URL from the arguments Bundle. The
 * title view is handed to the web view through setWebViewTitle, and a JSPlugin is registered under
 * the name JSPlugin before the URL loads. Back, through onBackPressed, which the title bar button
 * also calls, steps through the web page history first.
 */
package com.valrirel.fangyan.act.frag;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.JSPlugin;

public class CommonWebFragment3 extends BaseWebFragment implements
    View.OnClickListener {

    private final String tag = CommonWebFragment.class.getSimpleName();
    private String url;
    private TextView titleView;
    private String title;

    public CommonWebFragment3() {
    }

    /**
     * Title and URL travel in the arguments, so onCreate can read them after the framework
     * recreates the fragment with the empty constructor.
     */
    public CommonWebFragment3(String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        url = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_fragment_common, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setJSPlugin("JSPlugin", new JSPlugin(activity, getWebView()));

        view.findViewById(R.id.common_title_back).setOnClickListener(this);
        titleView  = (TextView) view.findViewById(R.id.common_title_text);
        titleView.setText(title);
        // The title view is passed to the web view only after its initial text has been set.
        mWebView.setWebViewTitle(titleView);
        loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // finish the activity when the web view has no page to go back to
        if(!mWebView.goBack()){
            Activity activity = getActivity();
            if(activity != null){
                activity.finish();
            }
        }
        // Always returns true, so the press counts as handled whether the page went back or the
        // activity was finished.
        return true;
    }
}
