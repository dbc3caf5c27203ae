/*
 * Maps module ids from the config to the fully qualified class names of their page fragments,
 * which MainFragment and MainMenuFragment instantiate by reflection. Sub-page ids extend their
 * group id by one digit: discover pages 2001 to 2004 sit under 200, and pay pages 5001 and 5002
 * under 500.
 */
package com.valrirel.fangyan.activity.frame;

import com.valrirel.fangyan.activity.discover.DiscoverGoupPageFragment;
import com.valrirel.fangyan.activity.discover.DiscoverHotFragment;
import com.valrirel.fangyan.activity.discover.DiscoverMapFragment;
import com.valrirel.fangyan.activity.discover.DiscoverSquareFragment;
import com.valrirel.fangyan.activity.discover.DiscoverTradeFragment;
import com.valrirel.fangyan.activity.me.MeFragment;
import com.valrirel.fangyan.activity.pay.PayDrawalWXFragment;
import com.valrirel.fangyan.activity.pay.PayFragment;
import com.valrirel.fangyan.activity.pay.PayGoupPageFragment;
import com.valrirel.fangyan.activity.task.TaskFragment;

import java.util.HashMap;
import java.util.Map;

public class ModuleKeyConstants {

	/*
	 * 模块页面 - 发现
	 */
	/** 分组模块 */
	public static final int MODULE_ITEM_ID_GROUP_DISCOVER = 200;
	/** 热点行情 */
	public static final int MODULE_ITEM_ID_DISCOVER_HOT = 2001;
	/** 房源地图 */
	public static final int MODULE_ITEM_ID_DISCOVER_MAP = 2002;
	/** 互动广场 */
	public static final int MODULE_ITEM_ID_DISCOVER_SQUARE = 2003;
	/** 资讯 */
	public static final int MODULE_ITEM_ID_DISCOVER_TRADE = 2004;

	/*
	 * 模块页面 - 任务
	 */
	public static final int MODULE_ITEM_ID_TASK = 100;

	/*
	 * 模块页面 -支付
	 */
	public static final int MODULE_ITEM_ID_PAY = 500;
	/**
	 * 充值
	 */
	public static final int MODULE_ITEM_ID_PAY_TOPUP = 5001;
	/**
	 * 提现
	 */
	public static final int MODULE_ITEM_ID_PAY_DRAWAL = 5002;
	/*
	 * 模块页面 - 我的
	 */
	public static final int MODULE_ITEM_ID_ME = 300;

	/**
	 * Filled once in the static block below; an id missing here yields null from
	 * getPageFragmentName, and callers then skip that page, tab or menu entry.
	 */
	public static final Map<Integer, String> FRAGMENT_NAME_MAP = new HashMap<Integer, String>();

	static {
		// Class literals make a renamed or moved fragment fail at compile time rather than at
		// reflection time.
		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_TASK, TaskFragment.class.getName());

		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_GROUP_DISCOVER,
				DiscoverGoupPageFragment.class.getName());
		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_DISCOVER_HOT, DiscoverHotFragment.class.getName());
		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_DISCOVER_MAP, DiscoverMapFragment.class.getName());
		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_DISCOVER_SQUARE, DiscoverSquareFragment.class.getName());
		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_DISCOVER_TRADE, DiscoverTradeFragment.class.getName());

		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_ME, MeFragment.class.getName());
		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_PAY, PayGoupPageFragment.class.getName());
		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_PAY_TOPUP, PayFragment.class.getName());
		FRAGMENT_NAME_MAP.put(MODULE_ITEM_ID_PAY_DRAWAL, PayDrawalWXFragment.class.getName());
	}

	/**
	 * The int argument is boxed to the Integer key; for example, 2003 returns
	 * DiscoverSquareFragment's name, while an unmapped id such as 999 returns null.
	 */
	public static final String getPageFragmentName(Integer moduleId) {
		return FRAGMENT_NAME_MAP.get(moduleId);
	}

}
