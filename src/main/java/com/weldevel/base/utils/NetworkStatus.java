/*
 * Classifies the active connection. Having no ConnectivityManager, no active network or a network
 * that is not connected gives NETWORK_NULL. Wi-Fi maps to NETWORK_WIFI and other non-mobile types
 * map to NETWORK_OTHER. Mobile networks are grouped by their subtype into 2G, 3G or 4G, and any
 * subtype not listed becomes NETWORK_OTHER.
 */
package com.weldevel.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络状态
 */
public enum NetworkStatus {
	/** 无网络 */
	NETWORK_NULL,
	/** wifi */
	NETWORK_WIFI,
	/** 2G移动网络 */
	NETWORK_2G,
	/** 3G移动网络 */
	NETWORK_3G,
	/** 4G移动网络 */
	NETWORK_4G,
	/** 其他网络（有线、未知类型的移动网络等） */
	NETWORK_OTHER;

	/**
	 * 获取当前的网络状态
	 */
	public static NetworkStatus getNetworkStatus(Context context) {
		// context must be non-null; it is dereferenced straight away.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NETWORK_NULL;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NULL;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		// Covers any connection type that is neither Wi-Fi nor mobile, such as Ethernet.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_OTHER;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NETWORK_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NETWORK_4G;
		// Subtypes not listed above, including NETWORK_TYPE_UNKNOWN, are reported as OTHER rather
		// than as a generation.
		default:
			return NETWORK_OTHER;
		}
	}
}
