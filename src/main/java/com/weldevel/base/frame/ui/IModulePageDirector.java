package com.weldevel.base.frame.ui;

/**
 * 模块页面指示器接口，提供管理模块页面的方法
 */
public interface IModulePageDirector
{
	
	/**
	 * 显示模块页面
	 * @param pageModuleId
	 */
	public void showModulePage(int pageModuleId, boolean animate, boolean saveRecord);
	
	/**
	 * 指定模块是否为当前显示的模块页面
	 * @param pageModuleId
	 * @return
	 */
	public boolean isCurrentPage(int pageModuleId);
	
	/**
	 * 指定模块组是否为当前显示的模块组页面
	 * @param pageModuleGroupId
	 * @return
	 */
	public boolean isCurrentGroup(int pageModuleGroupId);
	
	/**
	 * 获取当前显示的模块页面ID
	 * @return
	 */
	public int getCurrentPageId();
	
	/**
	 * 模块菜单栏是否处于打开状态
	 * @return
	 */
	public boolean isModuleMenuOpen();
	
	/**
	 * 打开模块菜单栏
	 * @param animate 是否做动画过程
	 */
	public void openMenu(boolean animate);
	
	/**
	 * 获取侧滑菜单状态
	 * @return
	 */
	public int getSlideMenuState();
	
	/**
	 * 关闭模块菜单栏
	 * @param animate 是否做动画过程
	 */
	public void closeMenu(boolean animate);
	
}
