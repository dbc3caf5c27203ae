/*
 * Callbacks for one download, keyed by URL; only onSuccess must be implemented, and the rest
 * default to doing nothing.
 */
package com.weldevel.base.utils.http;

public abstract class DownloadListener {

	public abstract void onSuccess(String url, String localPath);

	public void onError(Exception exception, String url) {
	}

	public void onCancel(String url, String localPath) {
	}

	public void onProgressChange(long total, long done) {
	}

}
