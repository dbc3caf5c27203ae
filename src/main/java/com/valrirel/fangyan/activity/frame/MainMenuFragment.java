/*
 * Builds and drives the main menu from the module list that MainFragment passes in after parsing
 * the config. loadModuleMenus turns each module into a MenuItem and inflates one equally weighted
 * view per item into menu_group. It ties each item to its view through the view tag and bindView.
 * Clicks on page items report the module id to the registered OnMenuSelectedListener, while action
 * items start shooting directly. setMenuSelected is called from MainFragment.showModulePage and
 * leaves one view selected.
 */
package com.valrirel.fangyan.activity.frame;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weldevel.base.frame.ModulePage;
import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.ConstructorUtils;

public class MainMenuFragment extends Fragment {

	private static boolean TASK = false;
	private final String TAG = MainMenuFragment.class.getSimpleName();
	private ViewGroup mMenuGroupView;

	private OnMenuSelectedListener mMenuSelectedListener;
	/**
	 * 菜单列表
	 */
	private List<MenuItem> mMenuItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.menu_fragment, null);
		// menu_group receives all item views, so loadModuleMenus needs onCreateView to have run
		// first.
		mMenuGroupView = (ViewGroup) rootView.findViewById(R.id.menu_group);
		return rootView;
	}

	public void loadModuleMenus(List<ModulePage> modulePages) {
		Log.v(TAG, "loadModuleMenus");
		if (modulePages != null) {
			List<MenuItem> menuItems = new ArrayList<MenuItem>();
			for (ModulePage modulePage : modulePages) {
				MenuItem item = new MenuItem();
				item.itemType = modulePage.moduleType;
				item.moduleId = modulePage.moduleId;

				// 提示信息
				ModulePage.ModuleDescription description = modulePage.description;
				
				if (description != null) {
					item.isShowInfo = description.isShowInfo;
					item.tipInfo = description.tipInfo;
				}

				// Type 0 is a page module: a throwaway PageFragment is built with null constructor
				// arguments only to read its title and icon. An unmapped id makes Class.forName
				// fail, so that module is skipped like any other reflection error.
				if (item.itemType == 0) {
					try {

						String fragmentName = ModuleKeyConstants
								.getPageFragmentName(modulePage.moduleId);
						Class<?> fragmentClas = Class.forName(fragmentName);
						PageFragment pageFragment = (PageFragment) ConstructorUtils
								.invokeConstructor(fragmentClas, null);

						item.name = pageFragment.getPageTitle();
						item.iconResId = pageFragment.getPageIcon();

					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				} else if (item.itemType == 2) {
					// 模块操作
					Object object = FileScheme.getSchemeRes(getActivity(),
							description.titleName);
					if (object != null) {
						if(object instanceof Integer) {
							item.name  = getString(Integer.parseInt(object.toString()));
						} else if (object instanceof String) {
							item.name = object.toString();
						}
						
					}
					object = FileScheme.getSchemeRes(getActivity(), description.iconResName);
					if (object != null && object instanceof Integer) {
						item.iconResId = Integer.parseInt(object.toString());
						// A resolved icon id of 0 falls back to menu_item_shooting; a non-Integer
						// result leaves iconResId at 0.
						if (item.iconResId == 0) {
							item.iconResId = R.drawable.menu_item_shooting;
						}
					}
				} else {
					// Any other module type gets no menu entry.
					continue;
				} // ~ else module type
				menuItems.add(item);
			} // ~ endfor model

			// build menu
			for (MenuItem item : menuItems) {
				View menuItemView = buildMenuItem(item);
				if (menuItemView != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Weight 1 on every view splits the group's space equally, so four items get a
					// quarter each.
					params.weight = 1;
					params.gravity = Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL;
					mMenuGroupView.addView(menuItemView, params);
				}
			}
			// Assigned only after all views exist; until then, findMenuItem finds nothing.
			mMenuItems = menuItems;
		} // ~ endif;
	}

	/**
	 * Returns null for types other than 0 and 2, and such items are then not added. The item and
	 * its view are linked both ways: bindView serves selection lookups, and the tag serves click
	 * handling.
	 */
	private View buildMenuItem(MenuItem item) {
		View menuView = null;
		if (item.itemType == 0) {

			menuView = getLayoutInflater(null).inflate(R.layout.menu_item, null);
			CheckBox checkBox = (CheckBox) menuView
					.findViewById(R.id.menu_item);

			Drawable drawable = getResources().getDrawable(item.iconResId);
			checkBox.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);
			checkBox.setText(item.name);
			// The check box is disabled and not clickable so taps reach the outer view, whose
			// listener reports the selection.
			checkBox.setEnabled(false);
			checkBox.setClickable(false);
			menuView.setClickable(true);

			menuView.setOnClickListener(mMenuItemClickListener);

		} else if (item.itemType == 2) {
			menuView = getLayoutInflater(null).inflate(R.layout.menu_btn_item,
					null);

			ImageButton btnMenuItem = (ImageButton) menuView
					.findViewById(R.id.menu_item);
			btnMenuItem.setImageResource(item.iconResId);

			btnMenuItem.setClickable(false);
			btnMenuItem.setSelected(false);
			// Action buttons select no module; their click goes straight to the shooting launch.
			btnMenuItem.setOnClickListener(mActionItemClickListener);

		} else {
			return null;
		}
		item.bindView = menuView;
		menuView.setTag(item);
		return menuView;
	}

	private OnClickListener mMenuItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag set in buildMenuItem supplies the module id; with no listener registered,
			// the click is ignored.
			MenuItem menuItem = (MenuItem) view.getTag();
			if (mMenuSelectedListener != null) {
				mMenuSelectedListener.onMenuSelected(view, menuItem.moduleId);
			}

		}
	};

	private OnClickListener mActionItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			CommonUtil.lunchShooting(getActivity(), false);

		}
	};
	

	/**
	 * 设置菜单选中
	 * 
	 * @param moduleId
	 */
	public void setMenuSelected(int moduleId) {
		// Does nothing when the id has no menu entry, including before the menus are loaded.
		MenuItem item = findMenuItem(moduleId);
		if (item != null) {
			setMenuSelected(item.bindView);
		}
	}

	private void setMenuSelected(View menu) {
		// A view that is already selected is left alone; otherwise every child is cleared first,
		// so at most one item shows as selected.
		if ( !menu.isSelected()) {
			for (int i = 0; i < mMenuGroupView.getChildCount(); i++) {
				View item = mMenuGroupView.getChildAt(i);
				item.setSelected(false);
			}
			// 设置选中
			menu.setSelected(true);
		}
	}

	private MenuItem findMenuItem(int moduleId) {
		if (mMenuItems != null) {
			for (MenuItem item : mMenuItems) {
				if (item.moduleId == moduleId) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 菜单点击监听器;
	 * 
	 * @param listener
	 */
	public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
		this.mMenuSelectedListener = listener;
	}

	/**
	 * 菜单选中监听器;
	 * 
	 */
	public interface OnMenuSelectedListener {
		/**
		 * 菜单被点击;
		 * 
		 * @param menu
		 *            : 菜单项视图;
		 * @param moduleId
		 *            : 模块Id;
		 */
		public void onMenuSelected(View menu, int moduleId);
	}
	
	
	@Override
	public void onDestroy() {
	    super.onDestroy();

	}

}
