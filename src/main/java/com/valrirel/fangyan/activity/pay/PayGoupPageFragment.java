/*
 * Tabbed group page built on CommonGroupPageFragment. After the base view exists, it sets up the
 * tab strip and a header back button that finishes the host activity; its other lifecycle hooks
 * only log.
 */
package com.valrirel.fangyan.activity.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.frame.tab.CommonGroupPageFragment;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.DensityUtil;

public class PayGoupPageFragment extends CommonGroupPageFragment{

    public PayGoupPageFragment() {
        super();
    }

    /**
     * Varargs constructor with the shape that PayMainFragment.createFragment calls by reflection,
     * passing one Object[] that holds the ModulePage; the arguments go straight to the base class.
     */
    @SuppressWarnings("unused")
    public PayGoupPageFragment(Object... arg) {
        super(arg);
    }

    @Override
    public String getPageTitle() {
        // Returns an empty title, while getPageIcon supplies a drawable.
        return "";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_discover;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        Log.v(TAG, "onCreateView");
        // Tab setup runs after super.onCreateView has built the root view; 240 dp is converted to
        // pixels for the current screen density.
        initPageTab(0, DensityUtil.dip2px(getActivity(),240f), true);
        setHeaderLeftButtonVisible(View.VISIBLE);
        setHeaderLeftButtonBackground(R.drawable.btn_back);
        setHeaderLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the whole host activity, not just this page.
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.v(TAG, "onHiddenChanged hidden:"+hidden);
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
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }
}
