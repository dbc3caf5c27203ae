package com.valrirel.fangyan.service.upload;

import com.weldevel.base.utils.StringUtils;

import java.io.Serializable;

/**
 * Upload state decoded from a server reply by ServiceHelper.parseUploadFileInfo, with predicates
 * over the three status codes; a status outside 0 to 2 satisfies none of them.
 */
public class UploadFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_UPLOADED = 1;
	public static final int STATUS_FAILED = 2;

	public int uploadStatus;
	public int uploadSize;
	public String videoId;
	public String taskId;
	public String filePath;

	@Override
	public String toString() {
		return "UploadFileInfo [ uploadStatus=" + uploadStatus
				+ ", uploadSize=" + uploadSize + ", videoId=" + videoId + "]";
	}

	public boolean isWaiting() {
		return (uploadStatus == STATUS_WAITING);
	}

	public boolean isUploaded() {
		// Status 1 alone is not enough: the reply must also have carried a non-empty video id.
		return (uploadStatus == STATUS_UPLOADED && !StringUtils.isEmpty(videoId));
	}

	public boolean isFailed() {
		return (uploadStatus == STATUS_FAILED);
	}
}
