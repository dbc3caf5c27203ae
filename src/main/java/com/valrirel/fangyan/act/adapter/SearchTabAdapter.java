/*
 * Supplies the two pages of a tabbed search screen, anchors first and videos second, with their
 * titles. The titles array fixes the page count and labels. getItem creates each fragment on first
 * request and caches it in a public field, so other code can reach the live fragment instances.
 */
package com.valrirel.fangyan.act.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrirel.fangyan.act.frag.BaseFragment;
import com.valrirel.fangyan.act.frag.SearchAnchorFragment;
import com.valrirel.fangyan.act.frag.SearchVideoFragment;

public class SearchTabAdapter extends FragmentPagerAdapter {

	/**
	 * Its length gives getCount, so the count is 2, and its entries are indexed by page position.
	 */
	private String[] tabs = { "主播", "视频" };

	public SearchAnchorFragment mSearchAnchorFragment;
	public SearchVideoFragment mSearchVideoFragment;

	public SearchTabAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		BaseFragment bf;

		// Index 0 yields the anchor fragment, and every other index yields the video fragment.
		if (i == 0) {
			if (mSearchAnchorFragment == null)
				mSearchAnchorFragment = new SearchAnchorFragment();
			bf = mSearchAnchorFragment;
		} else {
			if (mSearchVideoFragment == null)
				mSearchVideoFragment = new SearchVideoFragment();
			bf = mSearchVideoFragment;
		}

		return bf;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs[position];
	}

	@Override
	public int getCount() {
		return tabs.length;
	}

}
