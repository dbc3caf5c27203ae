/*
 * Keeps the application context rather than the one passed in, so an Activity is not retained.
 */
package com.weldevel.base.utils.downloadmanager;

import android.content.Context;

/**
 * 在service中执行的download服务的控制端
 */
public class DownloadServiceController implements IDownloadService {

	private final Context mContext;

	public DownloadServiceController(Context context) {
		mContext = context.getApplicationContext();
	}
}
