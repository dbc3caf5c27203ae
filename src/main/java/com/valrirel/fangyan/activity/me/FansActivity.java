/*
 * Shows a two-tab list of followed users and fans inside a FansFocusGroupFragment.
 * createModulePage describes the tabs with module ids 1 and 2, both backed by FansFocusFragment
 * but with different titles. onCreate installs the group fragment and reads any tab id saved by
 * onSaveInstanceState. The first onStart then selects that tab, or else the one chosen by the
 * EXTRA_TYPE intent extra.
 */
package com.valrirel.fangyan.activity.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weldevel.base.frame.ModulePage;
import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.frame.TabPageBean;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.frag.FansFocusFragment;
import com.valrirel.fangyan.activity.pay.FansFocusGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity {
	public static final String EXTRA_TYPE = "type";
	public static final int TYPE_FOCUS = 0;
	public static final int TYPE_FANS = 1;
	private static final int CONTENT_ID = R.id.fans_focus_content;
	private static final String STATE_TAB = "tab";
	private boolean firstStart = true;
	/**
	 * Module id of the tab to reopen after recreation; 0 means none was saved.
	 */
	private int savedTab;
	private FansFocusGroupFragment groupFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shooting_record_layout);

		ModulePage page = createModulePage();
		groupFragment = new FansFocusGroupFragment(page);
		if (savedInstanceState != null) {
			// The tab the user last selected opens again.
			savedTab = savedInstanceState.getInt(STATE_TAB, 0);
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A restored group fragment has no tabs (its ModulePage is not saved), so it is replaced.
		ft.replace(CONTENT_ID, groupFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Fragment tab = groupFragment.getCurrentFragment();
		if (tab instanceof PageFragment) {
			// Stores the module id (1 or 2), which onStart later passes straight to
			// showModulePage.
			outState.putInt(STATE_TAB, ((PageFragment) tab).getModulePageId());
		}
	}

	public ModulePage createModulePage() {
		ModulePage modulePage = new ModulePage();
		List<TabPageBean> pages = new ArrayList<TabPageBean>(2);
		TabPageBean focusTabPage = new TabPageBean();
		focusTabPage.pageModuleId = 1;
		focusTabPage.fragmentName = FansFocusFragment.class.getName();
		focusTabPage.fragmentTitle = getString(R.string.fans_title_focus);
		pages.add(focusTabPage);
		TabPageBean fansTabPage = new TabPageBean();
		fansTabPage.pageModuleId = 2;
		fansTabPage.fragmentName = FansFocusFragment.class.getName();
		fansTabPage.fragmentTitle = getString(R.string.fans_title_fans);
		pages.add(fansTabPage);
		modulePage.tabs = pages;
		return modulePage;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs only on the first start, so coming back from another screen keeps whatever tab is
		// showing.
		if (firstStart) {
			firstStart = false;
			// EXTRA_TYPE values 0 and 1 map to module ids 1 and 2: TYPE_FANS opens tab 2, while a
			// missing extra defaults to TYPE_FOCUS and opens tab 1.
			if (savedTab != 0) {
				groupFragment.showModulePage(savedTab);
			} else if(getIntent().getIntExtra(EXTRA_TYPE, TYPE_FOCUS) == TYPE_FANS){
				groupFragment.showModulePage(2);
			} else {
				groupFragment.showModulePage(1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
