/*
 * A tab group page fragment. Once the base class has built its view, it sets up page tabs with a
 * 240 dp value converted to pixels. It then turns the header's left button into a back button. The
 * other overrides only log lifecycle and page-visibility events before or after delegating to the
 * base class.
 */
package com.valrirel.fangyan.activity.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.frame.tab.CommonGroupPageFragment;
import com.weldevel.base.frame.tab.TabPageFragment;
import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

public class FansFocusGroupFragment extends CommonGroupPageFragment {
    public FansFocusGroupFragment() {
        super();
    }

    public FansFocusGroupFragment(Object... args) {
        super(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        Log.v(TabPageFragment.TAG, " DemoFragmetn.onCreateView");
        // The second argument is 240 dp converted to pixels for the current screen density, so it
        // keeps the same physical size on every device.
        initPageTab(0, DeviceUtils.dp2px(getActivity(), 240), true);

        setHeaderLeftButtonVisible(View.VISIBLE);
        setHeaderLeftButtonBackground(R.drawable.btn_back);
        setHeaderLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        return result;
    }

    @Override
    public String getPageTitle() {
        // This page supplies no title text, only the icon below.
        return "";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_discover;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.v(TAG, "onHiddenChanged hidden:" + hidden);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(TAG, "onDetach");
    }

    @Override
    public void onIntoPage() {
        Log.v(TAG, "onIntoPage");
    }

    @Override
    public void onLeavePage() {
        Log.v(TAG, "onLeavePage");
    }

    @Override
    public void onDestroy() {
        // The log line is written before super.onDestroy runs.
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }
}
