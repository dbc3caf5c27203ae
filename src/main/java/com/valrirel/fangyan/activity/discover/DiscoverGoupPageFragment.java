/*
 * Group page for the "发现" tab that holds sub-pages under a shared header. Its right header button
 * opens the discover search screen. A page change listener is installed but reacts to nothing, and
 * the other lifecycle overrides only log and defer to the parent.
 */
package com.valrirel.fangyan.activity.discover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.frame.tab.CommonGroupPageFragment;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

public class DiscoverGoupPageFragment extends CommonGroupPageFragment implements View.OnClickListener{

    public DiscoverGoupPageFragment() {
        super();
    }

    /**
     * The parameters are passed unchanged to CommonGroupPageFragment.
     */
    public DiscoverGoupPageFragment(Object ... params) {
        super(params);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v = super.onCreateView(inflater, container, savedInstanceState);
        // These header calls come after the parent has built the view, and they make this fragment
        // the right button's click handler.
        setHeaderRightButtonBackground(R.drawable.btn_search_tab);
        setOnPageChangeListener(new PageChangeListener());
        setHeaderRightButtonOnClickListener(this);

        Log.v(TAG, "onCreateView");
        return v;
    }

    @Override
    public String getPageTitle() {
        return "发现";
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
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Every callback is empty, so switching sub-pages triggers nothing here.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    @Override
    public void onClick(View v) {
        // Only the header's right button acts; clicks from any other view id fall through to
        // default and are ignored.
        switch (v.getId()) {
            case R.id.taps_header_right_button:
                // Starts the search activity with this fragment's activity as the context.
                DiscoverSquareSearchActivity.start(getActivity());
                break;
            default:
                break;
        }
    }
}
