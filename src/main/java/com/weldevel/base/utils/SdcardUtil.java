/*
 * Returns the external storage root only when its state is MEDIA_MOUNTED; a read-only or removed
 * card gives null.
 */
package com.weldevel.base.utils;

import android.os.Environment;

/**
 * SD卡工具类
 */
public class SdcardUtil {

	/**
	 * SD卡根目录，未挂载时返回null
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}
}
