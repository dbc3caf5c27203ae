package com.weldevel.base;

import android.view.View;

/**
 * 动态生成view id，与aapt生成的资源id不冲突
 */
public class ResIdDynamicGenerator {

	/**
	 * @return 新的view id
	 */
	public static int generateViewId() {
		return View.generateViewId();
	}
}
