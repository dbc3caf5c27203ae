/*
 * Static helpers for device data: a persistent device id, dp-to-pixel conversion, screen size in
 * pixels, the app version name, and OS build fields.
 */
package com.weldevel.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息工具类
 */
public class DeviceUtils {

	/**
	 * 设备硬件标识，即设备唯一标识
	 * @see DeviceUuidFactory
	 */
	public static String getHardwareId(Context context) {
		// A new factory is made on each call, but the UUID is cached statically after the first
		// one.
		return new DeviceUuidFactory(context).getDeviceUuid();
	}

	/**
	 * dp转px，四舍五入
	 */
	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dp * scale + 0.5f);
	}

	public static int getScreenWidthOfDevice(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeightOfDevice(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 应用版本名，取不到时返回空串
	 */
	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A package with no version name set also gives an empty string.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
