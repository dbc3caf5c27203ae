package com.weldevel.base.frame;

/**
 * 模块中的一个标签页
 */
public class TabPageBean {
	/** 标签页的模块页面id */
	public int pageModuleId;
	/** 标签页Fragment全类名 */
	public String fragmentName;
	/** 标签页标题 */
	public String fragmentTitle;
}
