package com.weldevel.base.frame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 模块页面接口：页面在宿主中先创建容器，由宿主调用initPage时才创建页面内容，
 * 进入、离开页面时分别收到onIntoPage、onLeavePage。
 */
public interface IFragment {

	/**
	 * 创建页面内容view，返回null表示内容已由子类自行放入容器
	 */
	View onCreatePage(LayoutInflater inflater, ViewGroup container);

	/** 页面标题 */
	String getPageTitle();

	/** 页面图标资源id，-1表示无 */
	int getPageIcon();

	/** 初始化页面（创建页面内容），重复调用无效 */
	void initPage();

	/**
	 * 页面内容已放入容器
	 * @param container 页面容器
	 */
	void onViewInit(ViewGroup container);

	/** 进入页面 */
	void onIntoPage();

	/** 离开页面 */
	void onLeavePage();

	/**
	 * 显示模块页面（组页面据此切换到对应的标签页）
	 * @param pageModuleId 模块页面id
	 */
	void showModulePage(int pageModuleId);

	void setModulePageId(int modulePageId);

	int getModulePageId();

	/** 页面状态 */
	int getPageState();
}
