/*
 * Serves a fixed list of grid views as pager pages, adding each to the pager when it is shown and
 * removing it when it is dropped.
 */
package com.valrirel.fangyan.act.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * The pages of the gift panel: each page is one of the given grids itself.
 */
public class RewardPagerAdapter extends PagerAdapter {

	private List<GridView> mPages;

	public RewardPagerAdapter(List<GridView> pages) {
		mPages = pages;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return mPages == null ? 0 : mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself, so identity is the test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView page = mPages.get(position);
		// A view can have only one parent, so destroyItem must remove the grid before it can be
		// added again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
