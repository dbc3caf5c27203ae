/*
 * Shows a header, a tab strip and a ViewPager, with one child fragment per tab, each created by
 * reflection from its class name. onCreateView asks getTabPages for tabs, drops any whose fragment
 * cannot be created, builds the strip and the adapter, and then selects the first tab or the one
 * requested earlier through showModulePage. selectTab is the one method that changes
 * mCurrentIndex: it calls onLeavePage on the old page, initPage and onIntoPage on the new one, and
 * restyles the strip. Swipes, strip clicks, initPageTab and showModulePage all route into it. A
 * page whose view does not exist yet is initialised by its life-cycle listener once the view is
 * created.
 */
package com.weldevel.base.frame.tab;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.frame.TabPageBean;
import com.weldevel.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页组页面：标题栏、标签栏和ViewPager，每个标签页是一个Fragment（由全类名创建）。
 * 标签页为PageFragment时，会设置其模块页面id，view创建后initPage，
 * 切换标签时分别收到onLeavePage和onIntoPage。
 */
public abstract class TabPageFragment extends PageFragment {
	public static final String TAG = "TabPageFragment";

	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	private TextView mTitleView;
	private ViewGroup mHeaderCenterLayout;
	private LinearLayout mTabStrip;
	private ViewPager mViewPager;

	/**
	 * mTabs and mTabFragments are parallel lists, so index i in one always refers to the same tab
	 * in the other.
	 */
	private final List<TabPageBean> mTabs = new ArrayList<TabPageBean>();
	private final List<Fragment> mTabFragments = new ArrayList<Fragment>();
	private ViewPager.OnPageChangeListener mOuterPageChangeListener;
	/**
	 * -1 means no tab is selected yet; it is also the state each time the view is rebuilt.
	 */
	private int mCurrentIndex = -1;
	/** view创建前请求显示的模块页面id */
	private Integer mPendingModuleId;

	public TabPageFragment() {
		super();
	}

	public TabPageFragment(Object... objects) {
		super(objects);
	}

	/**
	 * @return 该组页面的标签页
	 */
	protected abstract List<TabPageBean> getTabPages();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frame_tab_page_layout, container, false);
		mLeftButton = (ImageButton) root.findViewById(R.id.taps_header_left_button);
		mRightButton = (ImageButton) root.findViewById(R.id.taps_header_right_button);
		mTitleView = (TextView) root.findViewById(R.id.taps_header_title);
		mHeaderCenterLayout = (ViewGroup) root.findViewById(R.id.taps_header_center_layout);
		mTabStrip = (LinearLayout) root.findViewById(R.id.taps_tab_strip);
		mViewPager = (ViewPager) root.findViewById(R.id.taps_view_pager);
		mTitleView.setText(getPageTitle());

		// Both lists are cleared together so they stay parallel when the view is recreated;
		// fragments are rebuilt from the configuration each time.
		mTabs.clear();
		mTabFragments.clear();
		List<TabPageBean> tabs = getTabPages();
		if (tabs != null) {
			for (TabPageBean tab : tabs) {
				Fragment fragment = createTabFragment(tab);
				// Tabs whose fragment cannot be created are skipped, so indices can shift:
				// configured tabs A, B (failing), C become index 0 = A and 1 = C.
				if (fragment != null) {
					mTabs.add(tab);
					mTabFragments.add(fragment);
				}
			}
		}
		buildTabViews();
		mViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// Reset so that selectTab below is not skipped as "already current" after a view
		// recreation.
		mCurrentIndex = -1;
		if (!mTabFragments.isEmpty()) {
			// An unknown pending id gives indexOfModule = -1, which Math.max turns into the first
			// tab.
			int index = mPendingModuleId == null ? 0 : Math.max(0, indexOfModule(mPendingModuleId));
			// Cleared so that a later recreation of the view starts again at the first tab.
			mPendingModuleId = null;
			selectTab(index);
		}
		return root;
	}

	private Fragment createTabFragment(final TabPageBean tab) {
		if (tab.fragmentName == null) {
			return null;
		}
		Fragment fragment;
		try {
			// The class needs a public no-argument constructor; any exception, including a failed
			// cast to Fragment, is logged and the tab is dropped.
			fragment = (Fragment) Class.forName(tab.fragmentName).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "create tab fragment failed: " + tab.fragmentName + " " + e);
			return null;
		}
		if (fragment instanceof PageFragment) {
			PageFragment page = (PageFragment) fragment;
			page.setModulePageId(tab.pageModuleId);
			// Runs once the child's view exists. selectTab skips pages without a view, so initPage
			// happens here instead. onIntoPage is sent only if this page is the current tab, so
			// neighbours that the ViewPager preloads get initPage but not onIntoPage.
			page.setOnFragmentLifeCycleListener(new OnFragmentLifeCycleListener() {
				@Override
				public void onViewCreated(Fragment f) {
					PageFragment p = (PageFragment) f;
					p.initPage();
					if (mCurrentIndex >= 0 && mTabFragments.get(mCurrentIndex) == p) {
						p.onIntoPage();
					}
				}
			});
		}
		return fragment;
	}

	private void buildTabViews() {
		mTabStrip.removeAllViews();
		for (int i = 0; i < mTabs.size(); i++) {
			TextView tabView = new TextView(getActivity());
			tabView.setText(mTabs.get(i).fragmentTitle);
			tabView.setGravity(Gravity.CENTER);
			tabView.setTextSize(16);
			// Copied into a final local so the click listener captures this tab's index rather
			// than the loop counter.
			final int index = i;
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This only moves the ViewPager; the resulting onPageSelected calls selectTab,
					// which does the page callbacks and restyling.
					mViewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 makes every tab take an equal share of the strip.
			mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	private void updateTabViews() {
		// The strip's children are the TextViews made by buildTabViews, one per entry in mTabs, so
		// child i matches tab i.
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			TextView tabView = (TextView) mTabStrip.getChildAt(i);
			boolean selected = i == mCurrentIndex;
			tabView.setSelected(selected);
			tabView.setTextColor(getResources().getColor(
					selected ? R.color.base_tab_text_selected : R.color.base_tab_text_normal));
			tabView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	/**
	 * 切换到第index个标签页：原标签页onLeavePage，新标签页onIntoPage
	 */
	private void selectTab(int index) {
		// Out-of-range indices and the tab that is already current are ignored, so onLeavePage and
		// onIntoPage never fire twice for one change.
		if (index < 0 || index >= mTabFragments.size() || index == mCurrentIndex) {
			return;
		}
		if (mCurrentIndex >= 0) {
			Fragment old = mTabFragments.get(mCurrentIndex);
			// A page whose view was never created or is already gone gets no onLeavePage.
			if (old instanceof PageFragment && old.getView() != null) {
				((PageFragment) old).onLeavePage();
			}
		}
		// Set before setCurrentItem: that call reports onPageSelected, which re-enters selectTab
		// with the same index, and the early return above stops it there.
		mCurrentIndex = index;
		if (mViewPager.getCurrentItem() != index) {
			// false jumps to the page without a scroll animation.
			mViewPager.setCurrentItem(index, false);
		}
		Fragment current = mTabFragments.get(index);
		// Without a view the callbacks are deferred to the life-cycle listener. initPage runs on
		// every selection, so page implementations must tolerate repeated calls.
		if (current instanceof PageFragment && current.getView() != null) {
			((PageFragment) current).initPage();
			((PageFragment) current).onIntoPage();
		}
		updateTabViews();
	}

	private int indexOfModule(int pageModuleId) {
		// The first tab with a matching id wins if ids repeat; -1 means no match.
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).pageModuleId == pageModuleId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 设置标签栏
	 * @param index 选中的标签序号
	 * @param tabWidth 标签栏宽度（像素）
	 * @param inHeader true 标签栏放在标题栏中间代替标题，false 放在标题栏下方
	 */
	public void initPageTab(int index, int tabWidth, boolean inHeader) {
		// Before onCreateView there is no strip to move, and the call does nothing, not even the
		// selection.
		if (mTabStrip == null) {
			return;
		}
		((ViewGroup) mTabStrip.getParent()).removeView(mTabStrip);
		if (inHeader) {
			mTitleView.setVisibility(View.GONE);
			// The strip replaces the hidden title in the header centre; the FrameLayout parameters
			// assume that container is a FrameLayout.
			mHeaderCenterLayout.addView(mTabStrip, new FrameLayout.LayoutParams(tabWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			// The ViewPager's parent is cast to LinearLayout; inserting at the pager's index
			// places the strip directly above it.
			LinearLayout root = (LinearLayout) mViewPager.getParent();
			root.addView(mTabStrip, root.indexOfChild(mViewPager),
					new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// An out-of-range index is ignored by selectTab, leaving the current tab unchanged.
		selectTab(index);
	}

	/**
	 * 显示模块页面：切换到pageModuleId对应的标签页，view未创建时在创建后切换
	 */
	@Override
	public void showModulePage(int pageModuleId) {
		// mViewPager is null until onCreateView, so only the latest requested id is kept and
		// applied there.
		if (mViewPager == null) {
			mPendingModuleId = pageModuleId;
			return;
		}
		int index = indexOfModule(pageModuleId);
		// An id that matches no tab is ignored once the view exists.
		if (index >= 0) {
			selectTab(index);
		}
	}

	/**
	 * @return 当前显示的标签页，没有标签页时为null
	 */
	public Fragment getCurrentFragment() {
		// Covers both the -1 "nothing selected" state and an index left over after the tab lists
		// changed.
		if (mCurrentIndex < 0 || mCurrentIndex >= mTabFragments.size()) {
			return null;
		}
		return mTabFragments.get(mCurrentIndex);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOuterPageChangeListener = listener;
	}

	public void setHeaderLeftButtonVisible(int visibility) {
		// These header setters use views found in onCreateView and must only be called after the
		// view is created.
		mLeftButton.setVisibility(visibility);
	}

	/**
	 * 设置左按钮图片并显示
	 */
	public void setHeaderLeftButtonBackground(int resId) {
		mLeftButton.setBackgroundResource(resId);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void setHeaderLeftButtonOnClickListener(View.OnClickListener listener) {
		mLeftButton.setOnClickListener(listener);
	}

	/**
	 * 设置右按钮图片并显示
	 */
	public void setHeaderRightButtonBackground(int resId) {
		mRightButton.setBackgroundResource(resId);
		mRightButton.setVisibility(View.VISIBLE);
	}

	public void setHeaderRightButtonOnClickListener(View.OnClickListener listener) {
		mRightButton.setOnClickListener(listener);
	}

	/**
	 * Wraps the caller's optional listener: onPageSelected runs selectTab before forwarding, so
	 * the outer listener already sees the new getCurrentFragment.
	 */
	private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mOuterPageChangeListener != null) {
				mOuterPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			if (mOuterPageChangeListener != null) {
				mOuterPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mOuterPageChangeListener != null) {
				mOuterPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	class TabPagerAdapter extends FragmentPagerAdapter {
		TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance instead of creating a new fragment.
			return mTabFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return a fragment already held by the fragment manager instead of
			// calling getItem. Storing it keeps mTabFragments pointing at the instance actually on
			// screen, which selectTab and the life-cycle listener's identity check rely on.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mTabFragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return mTabFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).fragmentTitle;
		}
	}
}
