/*
 * Shows one web page in a fragment under a title bar. The title and URL come from the arguments
 * Bundle. A JSPlugin bound to the web view is registered under the name JSPlugin before the page
 * loads, and the back button removes the fragment.
 */
package com.valrirel.fangyan.act.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.core.util.CommonUtil;

public class CommonWebFragment2 extends BaseWebFragment implements
    View.OnClickListener {

    private final String tag = CommonWebFragment2.class.getSimpleName();
    private String url;
    private String title;

    public CommonWebFragment2() {
    }

    /**
     * Title and URL go into the arguments, so onCreate reads them the same way after the framework
     * recreates the fragment with the empty constructor.
     */
    public CommonWebFragment2(String title, String url) {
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
        view.findViewById(R.id.view_break).setOnClickListener(this);
        TextView tt = (TextView) view.findViewById(R.id.common_title_text);
        tt.setText(title);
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

    /**
     * Always reports back as handled and removes this fragment, without stepping back through the
     * web page history.
     */
    @Override
    public boolean onBackPressed() {
        CommonUtil.removeFragment(getActivity(), this);
        return true;
    }

}
