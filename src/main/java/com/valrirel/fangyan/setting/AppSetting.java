package com.valrirel.fangyan.setting;

import android.content.Context;

import com.valrirel.fangyan.core.setting.CommonPreference;

public class AppSetting {
	
	/**
	 * Only a stored 1 means not first launch; 0 and any other value count as first launch.
	 */
	public static boolean isFirstLaunch(Context context) {
		// preference key 1: launch guide flag, 1 means already launched
		int launchFlag = new CommonPreference().getInt(context, 1);
		//第一次启动
		if(launchFlag == 0) {
			return true;
		//第二次以后启动
		} else if (launchFlag == 1) {
			return false;
		} else {
			return true;//默认为第一次启动
		}
	}
	
	/**
	 * Writes the value 1 that isFirstLaunch treats as already launched.
	 */
	public static void markFirstLaunchDone(Context context) {
		
		//标记不是first launch
		new CommonPreference().setValue(context, 1, 1);
		
	}
	

}
