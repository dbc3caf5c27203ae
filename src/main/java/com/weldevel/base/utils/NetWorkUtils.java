/*
 * Boolean shortcuts over NetworkStatus.getNetworkStatus, and each call queries the system again.
 */
package com.weldevel.base.utils;

import android.content.Context;

/**
 * 网络判断工具
 */
public class NetWorkUtils {

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkStatus.getNetworkStatus(context) != NetworkStatus.NETWORK_NULL;
	}

	/**
	 * 是否连接wifi
	 */
	public static boolean isWifiConnected(Context context) {
		return NetworkStatus.getNetworkStatus(context) == NetworkStatus.NETWORK_WIFI;
	}
}
