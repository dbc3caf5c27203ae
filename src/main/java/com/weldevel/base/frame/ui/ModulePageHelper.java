/*
 * Static lookups over the module list. Some resolve an id that may belong to a top-level module or
 * to one of its tabs; others read a page's title or icon by building a temporary instance of its
 * fragment class through reflection.
 */
package com.weldevel.base.frame.ui;

import com.weldevel.base.frame.IFragment;
import com.weldevel.base.frame.ModulePage;
import com.weldevel.base.frame.TabPageBean;

import java.util.List;

import org.apache.commons.beanutils.ConstructorUtils;

/**
 * 模块页面帮助类
 */
public class ModulePageHelper
{

	/**
	 * 查找模块页面
	 * @param moduleList
	 * @param pageModuleId
	 * @return
	 */
	public static ModulePage findModulePage(List<ModulePage> moduleList, int pageModuleId){
		if(moduleList != null){
			// 遍历所有模块，查找指定模块。
			// 1. 先遍历最高级模块，再遍历其相应的标签页。
			// 2. 找到即退出
			for(ModulePage module : moduleList){
				// Each module's own id is checked before its tabs, and the first match in list
				// order wins; a tab match returns the parent module, not the tab.
				if(pageModuleId == module.moduleId){
					return module;
				}
				List<TabPageBean> tabs = module.tabs;
				if(tabs != null){
					for(TabPageBean tab : tabs){
						if(pageModuleId == tab.pageModuleId){
							return module;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 查找指定页面所属的模块页面ID
	 * @param moduleList
	 * @param pageModuleId
	 * @return 存在，返回模块页面ID，不存在，返回-1
	 */
	public static int findModuleId(List<ModulePage> moduleList, int pageModuleId){
		if(moduleList != null){
			for(ModulePage module : moduleList){
				if(pageModuleId == module.moduleId){
					// E.g. with module 10 holding tab 11, id 10 returns 10, id 11 returns 10, and
					// an unknown id falls through to -1.
					return pageModuleId;
				}
				List<TabPageBean> tabs = module.tabs;
				if(tabs != null){
					for(TabPageBean tab : tabs){
						if(pageModuleId == tab.pageModuleId){
							return module.moduleId;
						}
					}
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * 获取模块页面标题
	 * @param fragmentClassName
	 * @return
	 */
	public static String getModulePageTitle(String fragmentClassName){
		
		// With null arguments, ConstructorUtils uses the class's no-argument constructor.
		return getModulePageTitle(fragmentClassName, null);
	}
	
	/**
	 * 获取模块页面标题
	 * @param fragmentClassName
	 * @param contructorArgs
	 * @return
	 */
	public static String getModulePageTitle(String fragmentClassName, Object[] contructorArgs){
		String title = null;
		
		try
		{
			// Any failure, such as an unknown class, a class that does not implement IFragment or
			// a constructor error, is printed and leaves the title null.
			Class<?> classType = Class.forName(fragmentClassName);
			IFragment fragment = 
					(IFragment)ConstructorUtils.invokeConstructor(classType, contructorArgs);
			
			title = fragment.getPageTitle();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return title;
	}
	
	/**
	 * 获取模块页面图标
	 * @param fragmentClassName
	 * @return
	 */
	public static int getModulePageIcon(String fragmentClassName){
		// -1 is returned when the class cannot be loaded or instantiated.
		int iconResId = -1;
		
		try
		{
			Class<?> classType = Class.forName(fragmentClassName);
			IFragment fragment = 
					(IFragment)ConstructorUtils.invokeConstructor(classType, null);
			
			iconResId = fragment.getPageIcon();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return iconResId;
	}
	
}
