/*
 * Hashes a string's UTF-8 bytes with SHA-1 and formats the result through MD5Util.toHex.
 */
package com.weldevel.base.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA摘要
 */
public class SHAUtils {

	/**
	 * SHA-1摘要，结果为40位小写十六进制串；输入为null时返回null
	 */
	public static String encryptSHA(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			return MD5Util.toHex(digest.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 and UTF-8 are both required on every Java platform, so these catches only
			// rethrow as unchecked errors.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
