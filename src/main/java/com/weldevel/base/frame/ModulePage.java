package com.weldevel.base.frame;

import java.util.List;

/**
 * 模块页面配置（由模块配置文件解析而来）
 */
public class ModulePage {
	/** 模块id */
	public int moduleId;
	/** 模块类型：0 页面模块，2 模块操作 */
	public int moduleType;
	/** 模块下的标签页，没有标签页时为null */
	public List<TabPageBean> tabs;
	/** 模块菜单描述 */
	public ModuleDescription description;

	/**
	 * 模块菜单描述
	 */
	public static class ModuleDescription {
		/** 是否显示提示信息 */
		public boolean isShowInfo;
		/** 提示信息 */
		public String tipInfo;
		/** 标题资源名 */
		public String titleName;
		/** 图标资源名 */
		public String iconResName;
	}
}
