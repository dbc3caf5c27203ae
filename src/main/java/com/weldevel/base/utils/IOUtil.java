/*
 * Closes any number of Closeables in order, skipping nulls, and prints an IOException instead of
 * rethrowing it, so the later ones still get closed.
 */
package com.weldevel.base.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO辅助类
 */
public class IOUtil {

	/**
	 * 依次关闭所有流，忽略null和关闭时的异常。
	 */
	public static void closeAll(Closeable... closeables) {
		if (closeables == null) {
			return;
		}
		for (Closeable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
