/*
 * Maps an integer type to an IDownloadService implementation. TYPE_NORMAL gets the
 * DownloaderBridge instance for the named database, and TYPE_SERVICE gets a new
 * DownloadServiceController.
 */
package com.weldevel.base.utils.downloadmanager;

import android.content.Context;

/**
 * 根据类型创建download服务的工厂类
 */
public class DownloadServiceFactory {

	/**
	 * 创建本地执行的download服务
	 */
	public static final int TYPE_NORMAL = 0;
	
	/**
	 * 创建service执行的download服务
	 */
	public static final int TYPE_SERVICE = 1;
	
	public static final int TYPE_REMOTE_SERVICE = 2;
	
	public static IDownloadService getDownloadService(Context ctx, int type, String dbName){
		IDownloadService downloadService = null;
		// The name is only passed on for TYPE_NORMAL.
		if (dbName == null) {// 默认的数据库名
			dbName = "download_service";
		}
		switch (type) {
		case TYPE_NORMAL: {
			downloadService = DownloaderBridge.getInstance(ctx, dbName);
			break;
		}
		case TYPE_SERVICE: {
			downloadService = new DownloadServiceController(ctx);
			break;
		}
		// Any other value, TYPE_REMOTE_SERVICE included, returns null.
		default:
			break;
		}
		return downloadService;
		
	}
}
