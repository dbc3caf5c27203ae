/*
 * Gets a Context and the IDownloadService on a state change, and can dismiss the notification.
 */
package com.weldevel.base.utils.downloadmanager;

import android.content.Context;

public interface IDownloadNotifier {
	public void onDownloadStateChanged(Context ctx, IDownloadService newstatus);
	public void dismissNotification(Context ctx);
}
