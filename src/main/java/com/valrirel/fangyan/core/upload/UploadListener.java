package com.valrirel.fangyan.core.upload;

/**
 * Progress counts are int bytes, so a file larger than Integer.MAX_VALUE bytes cannot be reported
 * exactly.
 */
public interface UploadListener {
	/**
	 * 上传状态变化时会被回调
	 * 
	 * @param task
	 *            -- the task
	 * @param key
	 *            -- video identity
	 * @param last
	 *            -- the last state
	 * @param state
	 *            -- the current state
	 * @param errno
	 *            -- 错误码
	 */
	void uploadState(UploadTask task, String key, String last, String state,
			int errno);

	/**
	 * 上传进度发生变化时会被回调
	 * 
	 * @param task
	 *            -- the task
	 * @param key
	 *            -- video identity
	 * @param sent
	 *            -- 已经发送的数据字节数.
	 * @param total
	 *            -- 总数据字节数.
	 */
	void uploadProgress(UploadTask task, String key, int sent, int total);
}
