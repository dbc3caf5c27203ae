/*
 * Service callbacks: one for a disk-space failure, one reporting a new integer state.
 */
package com.weldevel.base.utils.downloadmanager;

public interface IServiceStateListener {
	public void onDownloadErrorWithDiskNotEnough();
	public void onServiceStateChanged(int state);
}
