/*
 * Hands out process-wide int keys from one atomic counter, starting at 1.
 */
package com.weldevel.base.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 序号生成器，进程内递增且不重复（溢出后从1重新开始）
 */
public class KeyGenerater {

	private static final KeyGenerater sInstance = new KeyGenerater();

	private final AtomicInteger mKey = new AtomicInteger();

	private KeyGenerater() {
	}

	public static KeyGenerater getInstance() {
		return sInstance;
	}

	public int generateKey() {
		int key = mKey.incrementAndGet();
		// After the counter wraps past Integer.MAX_VALUE, one thread under the lock resets it to
		// 0, so the next key is 1 again and never zero or negative.
		if (key <= 0) {
			synchronized (this) {
				if (mKey.get() <= 0) {
					mKey.set(0);
				}
				key = mKey.incrementAndGet();
			}
		}
		return key;
	}
}
