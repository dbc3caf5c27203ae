/*
 * Singleton front for page navigation: it passes each IModulePageDirector call on to a director
 * set from this package, which AbstractFrameMainFragment registers in onCreateView and clears in
 * onDestroyView. While no director is set, actions do nothing and queries return false, or -1 for
 * the page id and menu state.
 */
package com.weldevel.base.frame.ui;

/**
 * 模块页面管理器，提供对模块页面管理
 */
public class ModulePageManager implements IModulePageDirector
{

	/** 单例对象 */
	private static ModulePageManager sInstance = new ModulePageManager();
	
	/**
	 * Null while no main fragment view is registered; each method checks it before delegating.
	 */
	private IModulePageDirector mPageDirector;
	
	/**
	 * 私有的构造函数
	 */
	private ModulePageManager(){
		
	}
	
	/**
	 * 获取单例对象
	 * @return
	 */
	public static ModulePageManager getInstance(){
		return sInstance;
	}
	
	/**
	 * 设置页面指示器对象
	 * @param pageDirector
	 */
	void setModulePageDirector(IModulePageDirector pageDirector){
		// Package-private, so only classes in this package can replace the director.
		mPageDirector = pageDirector;
	}
	
	@Override
	public void showModulePage(int pageModuleId, boolean animate,
			boolean saveRecord)
	{
		if(mPageDirector != null)
			mPageDirector.showModulePage(pageModuleId, animate, saveRecord);
	}

	@Override
	public boolean isCurrentPage(int pageModuleId)
	{
		if(mPageDirector != null)
			return mPageDirector.isCurrentPage(pageModuleId);
		return false;
	}

	@Override
	public boolean isCurrentGroup(int pageModuleGroupId)
	{
		if(mPageDirector != null)
			return mPageDirector.isCurrentGroup(pageModuleGroupId);
		return false;
	}

	@Override
	public int getCurrentPageId()
	{
		return mPageDirector == null ? -1 : mPageDirector.getCurrentPageId();
	}

	@Override
	public boolean isModuleMenuOpen()
	{
		return mPageDirector == null ? false : mPageDirector.isModuleMenuOpen();
	}

	@Override
	public void openMenu(boolean animate)
	{
		if(mPageDirector != null)
			mPageDirector.openMenu(animate);
	}

	@Override
	public void closeMenu(boolean animate)
	{
		if(mPageDirector != null)
			mPageDirector.closeMenu(animate);
	}

	@Override
	public int getSlideMenuState()
	{
		return mPageDirector == null ? - 1 : mPageDirector.getSlideMenuState();
	}
	
}
