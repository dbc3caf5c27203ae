/*
 * Runs each runnable on ThreadPoolManager's TYPE_NORMAL instance, setting its maximum size to 3
 * and its thread name to "normal" on every call before submitting.
 */
package com.weldevel.base.utils;

import com.weldevel.base.utils.executor.ThreadPoolManager;

/**
 * 普通任务线程池：耗时较长的后台任务（建目录、文件读写等）
 */
public class ThreadPoolManagerNormal {

	private static final int MAX_POOL_SIZE = 3;

	public static void execute(Runnable runnable) {
		ThreadPoolManager manager = ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL);
		manager.setMaxPoolSize(MAX_POOL_SIZE);
		manager.setThreadName("normal");
		manager.execute(runnable);
	}
}
