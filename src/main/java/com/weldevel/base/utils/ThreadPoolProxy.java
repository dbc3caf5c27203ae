/*
 * Holds one lazily created fixed pool of 4 threads using double-checked locking. Tasks beyond 4
 * wait in the executor's unbounded queue.
 */
package com.weldevel.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 共享的后台线程池
 */
public class ThreadPoolProxy {

	private static final int POOL_SIZE = 4;

	private static volatile ThreadPoolProxy sInstance;

	private final ExecutorService mExecutor;

	private ThreadPoolProxy() {
		mExecutor = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public static ThreadPoolProxy getInstance() {
		if (sInstance == null) {
			synchronized (ThreadPoolProxy.class) {
				if (sInstance == null) {
					sInstance = new ThreadPoolProxy();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 提交任务，可通过返回值取消
	 */
	public Future<?> submit(Runnable task) {
		// An exception thrown by the task is captured in the Future instead of reaching the
		// thread, whereas execute lets it propagate.
		return mExecutor.submit(task);
	}

	public void execute(Runnable task) {
		mExecutor.execute(task);
	}
}
