package com.valrirel.fangyan.service.upload;

/**
 * The task is passed with each callback so one listener can tell several uploads apart.
 */
public interface UploadListener {
	String KEY_TASK_ID = "task_id";
	String KEY_UPLOAD_FILE = "upload_file";
	String KEY_UPLOAD_SIZE = "upload_size";
	String KEY_TOTAL_SIZE = "total_size";
	String KEY_UPLOAD_STATE = "upload_state";
	String KEY_UPLOAD_ERROR = "upload_error";
	String KEY_VIDEO_ID = "video_id";

	/**
	 * @param taskId
	 * @param videoId
	 * @param errMsg
	 * @param result
	 */
	void onStateChanged2(UploadTask task, String taskId, String videoId,
			String errMsg, int result);

	/**
	 * @param fileName
	 * @param uploaded
	 * @param fileSize
	 */
	void onProgress(UploadTask task, String fileName, int uploaded, int fileSize);
}
