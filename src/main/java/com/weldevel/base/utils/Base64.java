/*
 * Delegates Base64 encoding to android.util.Base64 and passes the caller's flags through
 * unchanged.
 */
package com.weldevel.base.utils;

/**
 * Base64编码，flags与android.util.Base64相同（0为DEFAULT）
 */
public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
