package com.valrirel.fangyan.act.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.valrirel.fangyan.act.frag.BaseFragment;
import com.valrirel.fangyan.act.frag.CategoryLiveRoomFragment;
import com.valrirel.fangyan.act.frag.CategoryVideoFragment;
import com.valrirel.fangyan.act.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One tab per Category. Starts with two fixed categories until setCategories replaces them.
 */
public class CatetoryTabAdapter extends FragmentPagerAdapter {

    private HashMap<Integer, CategoryVideoFragment> videoFragments = new HashMap<Integer, CategoryVideoFragment>();
    private List<Category> categories;
    public CategoryVideoFragment currentVideoFragment;
    public CategoryLiveRoomFragment liveRoomFragment;
    private Handler handler;

    public CatetoryTabAdapter(FragmentManager fm) {
        super(fm);
        categories = new ArrayList<Category>();
        Category category1 = new Category();
        category1.name = "最热";
        category1.id = 673;
        categories.add(category1);

        Category category2 = new Category();
        category2.name = "最新";
        category2.id = 674;
        categories.add(category2);
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        int catId = categories.get(position).id;
        // live room category
        if (catId == 679) {
            if (liveRoomFragment == null) {
                liveRoomFragment = new CategoryLiveRoomFragment(categories.get(position).id);
            }
            return liveRoomFragment;
        }

        // Cached by category id, so a fragment is reused only for the category it was made for.
        if (videoFragments.get(catId) == null) {
            // Holds the last fragment built or fetched here, which need not be the visible page,
            // since the pager also preloads neighbours.
            currentVideoFragment = new CategoryVideoFragment(catId);
            // setHandler must run before the pages are placed; pages already placed keep the old
            // handler.
            currentVideoFragment.setCallbackHandler(handler);
            videoFragments.put(catId, currentVideoFragment);
            fragment = currentVideoFragment;
        } else {
            currentVideoFragment = videoFragments.get(catId);
            fragment = currentVideoFragment;
        }
        return fragment;
    }

    /**
     * A page that the fragment manager brought back after the screen was made anew is found by its
     * tag rather than built by getItem, so it gets the handler here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof CategoryVideoFragment) {
            ((CategoryVideoFragment) fragment).setCallbackHandler(handler);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).id;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setHandler(Handler mHandler) {
        this.handler = mHandler;
    }
}
