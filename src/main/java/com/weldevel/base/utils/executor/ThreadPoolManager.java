/*
 * Keeps one lazily built ThreadPoolExecutor per integer type, with the instances cached in a
 * static map that is guarded by locking on the map. The setters only change fields. They take
 * effect when initThreadPoll first builds the pool, and later calls leave the existing executor
 * unchanged. execute and submit build the pool on demand, so settings must be applied before the
 * first task is queued.
 */
package com.weldevel.base.utils.executor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按类型区分的线程池管理器，每种类型一个实例。
 * 先设置池大小、存活时间和线程名，再调用initThreadPoll创建线程池；
 * 未创建时第一次execute会以当前设置创建。
 */
public class ThreadPoolManager {

	/** 快速任务线程池类型 */
	public static final int TYPE_QUICK = 1;
	/** 普通任务线程池类型 */
	public static final int TYPE_NORMAL = 2;

	private static final Map<Integer, ThreadPoolManager> sInstances = new HashMap<Integer, ThreadPoolManager>();

	private final int mType;
	private Context mContext;
	private int mMaxPoolSize = 5;
	private int mMinPoolSize = 0;
	/** 空闲线程存活时间（毫秒） */
	private long mKeepAlive = 60 * 1000;
	private String mThreadName = "pool";
	private ThreadPoolExecutor mExecutor;

	private ThreadPoolManager(int type) {
		mType = type;
	}

	public static ThreadPoolManager getInstance(int type) {
		synchronized (sInstances) {
			ThreadPoolManager manager = sInstances.get(type);
			if (manager == null) {
				manager = new ThreadPoolManager(type);
				sInstances.put(type, manager);
			}
			return manager;
		}
	}

	public void init(Context context) {
		if (context != null) {
			// Stores the application context when one is available, so the manager, which the
			// static map keeps for the whole process, does not keep an Activity reachable.
			mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		}
	}

	public void setMaxPoolSize(int maxPoolSize) {
		mMaxPoolSize = maxPoolSize;
	}

	public void setMinPoolSize(int minPoolSize) {
		mMinPoolSize = minPoolSize;
	}

	/**
	 * @param keepAlive 空闲线程存活时间（毫秒）
	 */
	public void setKeepAlive(long keepAlive) {
		mKeepAlive = keepAlive;
	}

	public void setThreadName(String threadName) {
		mThreadName = threadName;
	}

	/**
	 * 以当前设置创建线程池，已创建时不重复创建
	 * @param type 线程池类型，须与getInstance时相同
	 */
	public synchronized void initThreadPoll(int type) {
		// A type different from the one given to getInstance returns without building anything;
		// execute and submit pass mType, so they always get past this check.
		if (mExecutor != null || type != mType) {
			return;
		}
		final String name = mThreadName;
		final AtomicInteger count = new AtomicInteger();
		// 无界队列：最多mMaxPoolSize个线程同时执行，其余排队
		int core = Math.max(1, mMaxPoolSize);
		mExecutor = new ThreadPoolExecutor(core, core, mKeepAlive, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, name + "-" + count.incrementAndGet());
						t.setDaemon(true);
						return t;
					}
				});
		// 线程数可回落到最小值以下
		mExecutor.allowCoreThreadTimeOut(mMinPoolSize <= 0);
	}

	public void execute(Runnable runnable) {
		initThreadPoll(mType);
		mExecutor.execute(runnable);
	}

	public Future<?> submit(Runnable runnable) {
		initThreadPoll(mType);
		return mExecutor.submit(runnable);
	}
}
