/*
 * Base for the menu side of the main frame: subclasses build menu items from the module list and
 * mark the selected one, and they report the user's choices through the listener that
 * AbstractFrameMainFragment installs.
 */
package com.weldevel.base.frame.ui;

import android.support.v4.app.Fragment;

import com.weldevel.base.frame.ModulePage;
import com.weldevel.base.widget.LinearListView;

import java.util.List;

/**
 * 系统主框架菜单Fragment
 */
public abstract class AbstractFrameMenuFragment extends Fragment implements LinearListView.OnItemClickListener
{

	protected OnSelectModulePageListener mSelectListener;

	public void setOnSelectModulePageListener(OnSelectModulePageListener listener){
		this.mSelectListener = listener;
	}
	
	/**
	 * 加载模块
	 * @param moduleList
	 */
	public abstract void loadModuleMenus(List<ModulePage> moduleList);
	
	/**
	 * 选中模块菜单
	 * @param itemId
	 */
	public abstract void setItemSelection(int itemId);
	
	/**
	 * 选中模块页面监听接口
	 */
	public interface OnSelectModulePageListener
	{
		public void onSelectModulePage(int modulePageId);
	}
	
}
