/*
 * Argument-free callback fired when the download list's state changes.
 */
package com.weldevel.base.utils.downloadmanager;

public interface IDownloadListListener {
	public void onDownloadListStateChanged();
}
