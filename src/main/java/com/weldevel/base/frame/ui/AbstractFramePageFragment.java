/*
 * Hosts the module pages of the main frame inside one container view. It creates each page
 * fragment by reflection the first time its module is shown, and after that switches pages with
 * hide and show. Subclasses map module and tab ids to fragment class names. loadModulePages uses
 * that map to fill in each tab's fragment name and title, and showModulePage resolves an id, which
 * may be a tab id, to its top-level module before looking up the cached fragment.
 */
package com.weldevel.base.frame.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weldevel.base.R;
import com.weldevel.base.ResIdDynamicGenerator;
import com.weldevel.base.frame.ModulePage;
import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.frame.TabPageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConstructorUtils;

public abstract class AbstractFramePageFragment extends Fragment {
	
	private ViewGroup mContainerGroup;
	
	/**
	 * Cache of created page fragments keyed by top-level module id; entries are only ever added,
	 * so each module's fragment is built once.
	 */
	private Map<Integer, PageFragment> mFragments = new HashMap<Integer, PageFragment>();
	
	/** 当前显示的模块id */
	private Integer mCurrentShowModuleId;
	
	private List<ModulePage> mModuleList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_main_page_layout, null);
		
		mContainerGroup = (ViewGroup)view.findViewById(R.id.page_container_layout);
		
		return view;
	}
	
	/**
	 * 加载模块页面
	 * @param moduleList
	 */
	public void loadModulePages(List<ModulePage> moduleList){
		if(moduleList != null){
			for(ModulePage ml : moduleList){
				List<TabPageBean> tabModuleList = ml.tabs;
				if(tabModuleList != null){
					List<TabPageBean> resultTabModuleList = new ArrayList<TabPageBean>();
					for(TabPageBean tabModule : tabModuleList){
						// A tab whose id has no class name keeps the fragmentName and
						// fragmentTitle it already had.
						String pageFragmentName = this.getPageFragmentName(tabModule.pageModuleId);
						if(pageFragmentName != null){
							tabModule.fragmentName = pageFragmentName;
							tabModule.fragmentTitle = ModulePageHelper.getModulePageTitle(pageFragmentName);
						}
					}
				}
			}
			mModuleList = moduleList;
		}
		
	}
	
	/**
	 * 显示模块页面
	 * @param moduleId
	 * @param animation 动画是否生效
	 * @param saveRecordHistory
	 */
	public void showModulePage(int moduleId, boolean animation,
			boolean saveRecordHistory) {
		// The current top-level id is compared with the requested id, so a tab id of the current
		// module still passes. E.g. module 10 holds tab 11 and 10 is shown: asking for 11 reuses
		// fragment 10, skips the hide, and passes 11 on to it.
		if(mCurrentShowModuleId == null || mCurrentShowModuleId.intValue() != moduleId){
		
			//获取模块
			ModulePage modulePage = ModulePageHelper.findModulePage(mModuleList, moduleId);
			if(modulePage == null) return;
			//获取ID
			int modulePageId = modulePage.moduleId;
			
			Integer pageModuleIdObj = new Integer(modulePageId);
			
			PageFragment pageFragment = mFragments.get(pageModuleIdObj);
			if(pageFragment == null){
				pageFragment = this.addPageFragment(modulePage, animation, saveRecordHistory);
				// If the class cannot be resolved or built, nothing changes and the current page
				// stays visible.
				if(pageFragment == null) return;
				mFragments.put(pageModuleIdObj, pageFragment);
			}
			else{
				// A cached fragment is initialised again and told that it is being entered again.
				pageFragment.initPage();
				pageFragment.onIntoPage();
			}
			
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if(mCurrentShowModuleId != null && mCurrentShowModuleId.intValue() != modulePageId){
				PageFragment orginFragment = mFragments.get(mCurrentShowModuleId);
				orginFragment.onLeavePage();
				ft.hide(orginFragment);
			}
			ft.show(pageFragment);
			ft.commit();
			// The stored id is the top-level module id, not the requested id, which may be a tab
			// id.
			mCurrentShowModuleId = modulePage.moduleId;
			
			// The original requested id, which may be a tab id, is passed on to the fragment.
			pageFragment.showModulePage(moduleId);
		}
	}
	
	/**
	 * 动态添加模块页面Fragment
	 * @param modulePage
	 * @param animation
	 * @param saveRecordHistory
	 * @return
	 */
	private PageFragment addPageFragment(ModulePage modulePage, boolean animation, boolean saveRecordHistory){
		if(modulePage == null){
			return null;
		}
		
		int moduleId = modulePage.moduleId;
		
		String pageModuleName = this.getPageFragmentName(moduleId);
		if(pageModuleName == null) return null;
		
		PageFragment fragment = null;
		try
		{
			Class<?> classType = Class.forName(pageModuleName);
			// The extra nesting makes the single constructor argument an Object[] that holds the
			// module, so the page class needs a constructor that takes one Object[], such as
			// Object....
			fragment = 
					(PageFragment)ConstructorUtils.invokeConstructor(classType, new Object[]{new Object[]{modulePage}});
		}
		catch (Exception e)
		{
			// Any reflection failure is printed and reported to the caller as null.
			e.printStackTrace();
			return null;
		}
		
		fragment.setModulePageId(modulePage.moduleId);
		
		LinearLayout container = new LinearLayout(this.getActivity());
		// Each page gets its own LinearLayout with a newly generated view id, added to the shared
		// container, so the transaction below has a separate target view.
		int pageFragmentId = ResIdDynamicGenerator.generateViewId();
		container.setId(pageFragmentId);
		mContainerGroup.addView(container);
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(pageFragmentId, fragment);
		ft.commit();
		
		return fragment;
	}
	
	/**
	 * 跟据模块ID，获取模块页面Fragment全类名
	 * @param pageModuleId
	 * @return
	 */
	protected abstract String getPageFragmentName(int pageModuleId);
	
	/**
	 * 侧滑状态改变时触发此方法
	 * @param state 侧滑状态
	 */
	public void onSlideStateChange(int state){
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
