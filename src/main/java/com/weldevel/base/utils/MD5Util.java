/*
 * Computes MD5 digests of strings, byte arrays and file contents, rendered as lowercase hex by
 * toHex, which SHAUtils also calls. Strings are hashed as UTF-8 bytes, and files are streamed
 * through an 8 KB buffer rather than read whole.
 */
package com.weldevel.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制串
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getMD5String(String str) {
		if (str == null) {
			return null;
		}
		try {
			return getMD5String(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			return getMD5String(str.getBytes());
		}
	}

	public static String getMD5String(byte[] bytes) {
		return toHex(newDigest().digest(bytes));
	}

	/**
	 * 文件内容的MD5，文件不可读时返回null
	 */
	public static String getFileMD5String(File file) {
		// Directories and missing files return null before any stream is opened.
		if (file == null || !file.isFile()) {
			return null;
		}
		MessageDigest digest = newDigest();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			return null;
		} finally {
			IOUtil.closeAll(in);
		}
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every Java platform must provide, so its absence is raised as an
			// unchecked error.
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each byte gives two characters, high nibble first; masking after the shift drops the
			// sign extension of negative bytes, so byte -1 (0xff) gives "ff".
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}
