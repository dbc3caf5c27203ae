/*
 * Holds one file's upload state, including the count of bytes sent and the video id. Status codes
 * 0, 1 and 2 mean pending, uploading and done.
 */
package com.valrirel.fangyan.core.upload;

import com.weldevel.base.utils.StringUtils;

import java.io.Serializable;

/**
 * <p>
 * 上传的文件信息
 */
public class UploadFileInfo implements Serializable {
	public int uploadStatus;
	public int uploadSize; // 已上传的字节数
	public String videoId; // video_id

	@Override
	public String toString() {
		return "UploadFileInfo [ uploadStatus=" + uploadStatus
				+ ", uploadSize=" + uploadSize + ", videoId=" + videoId + "]";
	}

	public boolean isPending() {
		return uploadStatus == 0;
	}

	public boolean isUploading() {
		// Status 1 with an empty videoId matches none of the three checks.
		return uploadStatus == 1 && !StringUtils.isEmpty(videoId);
	}

	public boolean isDone() {
		return uploadStatus == 2;
	}
}
