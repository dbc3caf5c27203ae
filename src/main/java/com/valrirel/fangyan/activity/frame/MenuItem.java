/*
 * Holds one menu entry's module data, display name, icon and bound view, filled in by
 * MainMenuFragment.
 */
package com.valrirel.fangyan.activity.frame;

import android.view.View;

public class MenuItem {
	
	/**
	 * 模块类型
	 */
	public int itemType;
	/**
	 * 模块id
	 */
	public int moduleId;
	/**
	 * 名称
	 */
	public String name;
	/**
	 * 技巧信息
	 */
	public String tipInfo;
	/**
	 * 是否显示技巧信息
	 */
	public boolean isShowInfo;
	/**
	 * 资源id
	 */
	public int iconResId;
	public View bindView;
}
