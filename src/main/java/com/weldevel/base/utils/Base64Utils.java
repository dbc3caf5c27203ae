/*
 * Wraps android.util.Base64 with NO_WRAP in both directions, so encoded text is a single line
 * without line breaks.
 */
package com.weldevel.base.utils;

/**
 * Base64编解码（不换行）
 */
public class Base64Utils {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * 内容不是合法的Base64时抛出IllegalArgumentException
	 */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
	}
}
