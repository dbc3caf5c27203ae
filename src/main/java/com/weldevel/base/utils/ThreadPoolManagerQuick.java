/*
 * Routes short tasks to ThreadPoolManager's TYPE_QUICK instance. getManager applies a maximum size
 * of 5 and the thread name "quick" each time it is called. init also passes the context along and
 * calls initThreadPoll for the quick type.
 */
package com.weldevel.base.utils;

import android.content.Context;

import com.weldevel.base.utils.executor.ThreadPoolManager;

/**
 * 快速任务线程池：短小的后台任务（读配置、数据库、发请求等）
 */
public class ThreadPoolManagerQuick {

	private static final int MAX_POOL_SIZE = 5;

	private static ThreadPoolManager getManager() {
		ThreadPoolManager manager = ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUICK);
		manager.setMaxPoolSize(MAX_POOL_SIZE);
		manager.setThreadName("quick");
		return manager;
	}

	/**
	 * @param context 可为null
	 */
	public static void init(Context context) {
		ThreadPoolManager manager = getManager();
		manager.init(context);
		manager.initThreadPoll(ThreadPoolManager.TYPE_QUICK);
	}

	public static void execute(Runnable runnable) {
		getManager().execute(runnable);
	}
}
