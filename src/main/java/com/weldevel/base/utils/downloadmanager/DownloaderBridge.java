/*
 * Keeps one instance per database name in a static map guarded by the synchronized getInstance,
 * and each instance owns its own DownloadExecutorManager. Only the context from the first call for
 * a name is used; later calls return the stored bridge.
 */
package com.weldevel.base.utils.downloadmanager;

import android.content.Context;

import com.weldevel.base.utils.downloadmanager.excutor.DownloadExecutorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地执行的download服务：在本进程中由DownloadExecutorManager下载，每个数据库名一个实例
 */
public class DownloaderBridge implements IDownloadService {

	private static final Map<String, DownloaderBridge> sInstances = new HashMap<String, DownloaderBridge>();

	private final DownloadExecutorManager mExecutorManager;

	private DownloaderBridge(Context context) {
		mExecutorManager = new DownloadExecutorManager(context.getApplicationContext());
	}

	public static synchronized DownloaderBridge getInstance(Context context, String dbName) {
		DownloaderBridge bridge = sInstances.get(dbName);
		if (bridge == null) {
			bridge = new DownloaderBridge(context);
			sInstances.put(dbName, bridge);
		}
		return bridge;
	}
}
