/*
 * Snapshot of one recording's upload state, built from a RecordFile or a Parcel and rendered as
 * JSON via Jackson. Parcel reads and writes must keep the same order of eleven fields. progress is
 * never written; it is recomputed from size and uploadSize instead.
 */
package com.valrirel.fangyan.service.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevel.base.utils.JacksonUtils;
import com.valrirel.fangyan.core.db.RecordFile;

import org.codehaus.jackson.annotate.JsonProperty;

public class UploadStatus implements Parcelable {

	@JsonProperty("task_id")
	public String taskId;

	@JsonProperty("vod_name")
	public String vodName;

	@JsonProperty("desc")
	public String description;

	@JsonProperty("vod_addr")
	public String vodAddr;

	@JsonProperty("vod_img")
	public String vodImg;

	@JsonProperty("vod_time")
	public int vodTime;

	@JsonProperty("take_time")
	public long takeTime;

	@JsonProperty("vod_id")
	public String vodId;

	@JsonProperty("status")
	public String status;

	@JsonProperty("progress")
	public float progress;

	/**
	 * No JsonProperty here, so Jackson names these "size" and "uploadSize".
	 */
	public int size;
	public int uploadSize;

	/**
	 * No-argument constructor for Jackson and other reflective creation.
	 */
	public UploadStatus() {
	}

	public static final Creator<UploadStatus> CREATOR = new Creator<UploadStatus>() {

		@Override
		public UploadStatus createFromParcel(Parcel source) {
			return new UploadStatus(source);
		}

		@Override
		public UploadStatus[] newArray(int size) {
			return new UploadStatus[size];
		}
	};

	public UploadStatus(RecordFile fileMeta) {
		taskId = fileMeta.taskId;
		// The JSON "vod_name" carries the record's file path.
		vodName = fileMeta.path;
		description = fileMeta.description;
		vodAddr = fileMeta.address;
		vodImg = fileMeta.thumb;
		vodTime = fileMeta.duration;
		takeTime = fileMeta.ctime;
		vodId = fileMeta.videoId;
		status = fileMeta.uploadTaskState;
		size = fileMeta.size;
		uploadSize = fileMeta.uploadSize;
		progress = calculateProgress();
	}

	/**
	 * Must read in exactly the order writeToParcel writes; a mismatch shifts every later field.
	 */
	public UploadStatus(Parcel source) {
		taskId = source.readString();
		vodName = source.readString();
		description = source.readString();
		vodAddr = source.readString();
		vodImg = source.readString();
		vodTime = source.readInt();
		takeTime = source.readLong();
		vodId = source.readString();
		status = source.readString();
		size = source.readInt();
		uploadSize = source.readInt();
		progress = calculateProgress();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(taskId);
		dest.writeString(vodName);
		dest.writeString(description);
		dest.writeString(vodAddr);
		dest.writeString(vodImg);
		dest.writeInt(vodTime);
		dest.writeLong(takeTime);
		dest.writeString(vodId);
		dest.writeString(status);
		dest.writeInt(size);
		dest.writeInt(uploadSize);
	}

	@Override
	public String toString() {
		return JacksonUtils.getInstance().parseObj2Json(this);
	}

	public float calculateProgress() {
		// Casting before dividing avoids integer division, which would give 0 until the upload is
		// done; e.g. 250 of 1000 gives 0.25, and size 0 counts as complete, 1.0.
		return (size == 0) ? 1.0f : uploadSize / (float) size;
	}
}
