/*
 * Builds a sliding-menu main screen: it inflates a layout holding a SlideMenu, fills it with a
 * menu layout and a page layout supplied by subclasses, and sizes the menu from the screen. It
 * then finds the menu and page fragments in those layouts and wires them together, so that a menu
 * selection becomes showModulePage, which marks the item in the menu and asks the page fragment to
 * display it. While the view exists, an inner ModulePageDirector is registered on the
 * ModulePageManager singleton, so other code can show pages or open and close the menu through the
 * manager. loadModules must run after onCreateView and before any showModulePage call, because
 * both rely on the fragments and the module list it sets.
 */
package com.weldevel.base.frame.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.weldevel.base.R;
import com.weldevel.base.frame.ModulePage;
import com.aretha.slidemenu.SlideMenu;

import java.util.List;

public abstract class AbstractFrameMainFragment extends Fragment {
	
	private SlideMenu mSlideMenu;
	
	private List<ModulePage> mModuleList;
	
	private AbstractFrameMenuFragment mMenuFragment;
	
	private AbstractFramePageFragment mPageFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_main_fragment, null);
		
		//侧滑框
		mSlideMenu = (SlideMenu)view.findViewById(R.id.slideMenu);
		
		//侧滑角色(菜单)布局
		this.setSlideRole(this.getMenuFragmentLayoutId());
		//侧滑角色(主页面)布局
		this.setSlideRole(this.getPageFragmentLayoutId());
		
		//菜单布局
		View menuView = mSlideMenu.findViewById(this.getMenuFragmentId());
		//获取屏幕尺寸大小
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Using the shorter side keeps the menu width the same in portrait and landscape; e.g. on
		// a 1080x1920 screen the shorter side is 1080, and 1080 * 0.7 gives a 756-pixel menu.
		int screenW = displayMetrics.widthPixels;
		int screenH = displayMetrics.heightPixels;
		//获取屏幕短边尺寸
		int dimen = screenW < screenH ? screenW : screenH;
		//设置菜单布局宽度（短边的0.7）
		int menuWidth = (int)(dimen * 0.7f);
		
		// The menu layout must contain a view with getMenuFragmentId(), otherwise menuView is null
		// here.
		menuView.getLayoutParams().width = menuWidth;
		
		mSlideMenu.setInterpolator(new DecelerateInterpolator());
		mSlideMenu.setOnSlideStateChangeListener(new SlideStateChangeListener());
		
		// The casts require the fragments with these ids, found after their layouts were inflated
		// above, to extend the abstract menu and page fragment types.
		mMenuFragment = (AbstractFrameMenuFragment)this.getFragmentManager().findFragmentById(this.getMenuFragmentId());
		mPageFragment = (AbstractFramePageFragment)this.getFragmentManager().findFragmentById(this.getPageFragmentId());
		mMenuFragment.setOnSelectModulePageListener(new SelectModulePageListener());
		
		ModulePageManager modulePageManager = ModulePageManager.getInstance();
		//页面指示器
		ModulePageDirector pageDirector = new ModulePageDirector();
		// Registering the director lets code elsewhere reach this fragment through
		// ModulePageManager.getInstance(); onDestroyView clears it again.
		modulePageManager.setModulePageDirector(pageDirector);
		
		return view;
	}
	
	/**
	 * 加载模块
	 * @param moduleList
	 */
	public void loadModules(List<ModulePage> moduleList){
		// A null list is ignored, and any modules loaded earlier stay in place.
		if(moduleList != null){
			mModuleList = moduleList;
			//加载菜单
			mMenuFragment.loadModuleMenus(moduleList);
			//加载页面
			mPageFragment.loadModulePages(moduleList);
		}
	}
	
	/**
	 * 显示模块页面
	 * @param moduleId
	 * @param animate
	 * @param saveRecord
	 */
	public void showModulePage(int moduleId, boolean animate, boolean saveRecord){
		//查找模块页面
		ModulePage modulePage = ModulePageHelper.findModulePage(mModuleList, moduleId);
		//设置菜单模块选中模块页面
		mMenuFragment.setItemSelection(modulePage.moduleId);
		//显示显示模块页面
		mPageFragment.showModulePage(moduleId, animate, saveRecord);
	}
	
	/**
	 * 设置侧滑角色
	 * @param layoutId
	 */
	public void setSlideRole(int layoutId){
		// Does nothing until onCreateView has found the SlideMenu; once it has, the layout is
		// inflated and attached as a child of the SlideMenu.
		if(mSlideMenu != null){
			getLayoutInflater(null).inflate(layoutId, mSlideMenu, true);
		}
	}
	
	
	/**
	 * 打开菜单
	 * @param animate
	 */
	public void openMenu(boolean animate){
		mSlideMenu.a(true, animate);
	}
	
	/**
	 * 关闭菜单
	 * @param animate
	 */
	public void closeMenu(boolean animate){
		mSlideMenu.a(animate);
	}
	
	/**
	 * 获取菜单容器ID
	 * @return
	 */
	protected abstract int getMenuFragmentId();
	
	/**
	 * 获取主页容器ID
	 * @return
	 */
	protected abstract int getPageFragmentId();
	
	/**
	 * 获取菜单布局Layout资源ID
	 * @return
	 */
	protected abstract int getMenuFragmentLayoutId();
	
	/**
	 * 获取主页布局Layout资源ID
	 * @return
	 */
	protected abstract int getPageFragmentLayoutId();
	
	@Override
	public void onDestroyView() {
		// Clearing the singleton's director stops later ModulePageManager calls from reaching this
		// fragment after its view is gone; those calls then do nothing or return defaults.
		ModulePageManager.getInstance().setModulePageDirector(null);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 侧滑状态改变时的监听器
	 */
	class SlideStateChangeListener implements SlideMenu.OnSlideStateChangeListener
	{

		@Override
		public void onSlideStateChange(int state)
		{
			// Only the state is passed on to the page fragment; offset changes are ignored.
			mPageFragment.onSlideStateChange(state);
		}

		@Override
		public void onSlideOffsetChange(float offset)
		{
			
		}

	}
	
	/**
	 * 模块页面选中时的监听器
	 */
	class SelectModulePageListener implements AbstractFrameMenuFragment.OnSelectModulePageListener
	{
		@Override
		public void onSelectModulePage(int moduleId)
		{
			
			// A menu selection always shows the page without animation and with saveRecord set.
			AbstractFrameMainFragment.this.showModulePage(moduleId, false, true);
			
		}
	}
	
	/**
	 * 模块页面导演
	 */
	class ModulePageDirector implements IModulePageDirector
	{

		@Override
		public void showModulePage(int moduleId, boolean animate, boolean saveRecord)
		{
			// Delegates to the outer fragment, so a manager call behaves like a menu selection but
			// with flags chosen by the caller.
			AbstractFrameMainFragment.this.showModulePage(moduleId, animate, saveRecord);
		}

		@Override
		public boolean isCurrentPage(int moduleId) {
			return false;
		}

		@Override
		public boolean isCurrentGroup(int groupId) {
			
			return false;
		}

		@Override
		public int getCurrentPageId() {
			
			return 0;
		}

		@Override
		public boolean isModuleMenuOpen()
		{
			return mSlideMenu.c();
		}

		@Override
		public void openMenu(boolean animate)
		{
			AbstractFrameMainFragment.this.mSlideMenu.a(false, animate);
		}
		
		@Override
		public int getSlideMenuState()
		{
			return AbstractFrameMainFragment.this.mSlideMenu.getCurrentState();
		}
		
		@Override
		public void closeMenu(boolean animate)
		{
			AbstractFrameMainFragment.this.mSlideMenu.a(animate);
		}
		
		
	}
	

}
