/*
 * Supplies the tab list for TabPageFragment from the module page's tabs, or null when no module
 * page is set, which leaves the tab bar empty.
 */
package com.weldevel.base.frame.tab;

import com.weldevel.base.frame.TabPageBean;

import java.util.List;

/**
 * 通用组页面：标签页取自构造时传入的模块配置（ModulePage.tabs）
 */
public abstract class CommonGroupPageFragment extends TabPageFragment {

	public CommonGroupPageFragment() {
		super();
	}

	public CommonGroupPageFragment(Object... objects) {
		super(objects);
	}

	@Override
	protected List<TabPageBean> getTabPages() {
		return mModulePage == null ? null : mModulePage.tabs;
	}
}
