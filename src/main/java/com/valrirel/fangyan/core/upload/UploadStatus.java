/*
 * Carries one upload's state between components: it is built from a stored RecordFile or rebuilt
 * from a Parcel, and toString serializes it to JSON. Its fraction-complete value is derived from
 * byte counts. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Progress is never written and is recomputed from size and uploadSize on both construction
 * paths.
 */
package com.valrirel.fangyan.core.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevel.base.utils.JacksonUtils;
import com.valrirel.fangyan.core.db.RecordFile;

import org.codehaus.jackson.annotate.JsonProperty;

public class UploadStatus implements Parcelable
{

	@JsonProperty(value = "task_id")
	public String taskId;
  @JsonProperty(value = "desc")
	public String description;
  @JsonProperty(value = "vod_name")
	public String vodName;
  @JsonProperty(value = "vod_addr")
	public String address;
	@JsonProperty(value = "vod_time")
	public int duration;
	@JsonProperty(value = "take_time")
	public long takeTime;
	@JsonProperty(value = "vod_id")
	public String videoId;
	@JsonProperty(value = "status")
	public String uploadState;
	@JsonProperty(value = "vod_img")
	public String thumb;

	public int size;

  public int uploadSize;

	@JsonProperty(value = "progress")
	public float progress;

	public UploadStatus()
	{
	}

	/**
	 * Copies the record field by field; the record's path becomes vodName and its ctime becomes
	 * takeTime.
	 */
	public UploadStatus(RecordFile record)
	{
		taskId = record.taskId;
		vodName = record.path;
		description = record.description;
		address = record.address;
		thumb = record.thumb;
		duration = record.duration;
		takeTime = record.ctime;
		videoId = record.videoId;
		uploadState = record.uploadTaskState;
    size = record.size;
    uploadSize = record.uploadSize;
		progress = computeProgress();
	}

	/**
	 * Reads strings, ints and the long in the same sequence as writeToParcel. Adding a field means
	 * adding it at the same position in both methods, or every later value shifts.
	 */
	public UploadStatus(Parcel in)
	{
		taskId = in.readString();
		vodName = in.readString();
    description = in.readString();
		address = in.readString();
		thumb = in.readString();
		duration = in.readInt();
		takeTime = in.readLong();
		videoId = in.readString();
		uploadState = in.readString();
    size = in.readInt();
    uploadSize = in.readInt();
		progress = computeProgress();
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(taskId);
		out.writeString(vodName);
		out.writeString(description);
		out.writeString(address);
		out.writeString(thumb);
		out.writeInt(duration);
		out.writeLong(takeTime);
		out.writeString(videoId);
		out.writeString(uploadState);
    out.writeInt(size);
    out.writeInt(uploadSize);
	}

	public int describeContents()
	{
		return 0;
	}

	public static final Creator<UploadStatus> CREATOR = new Creator<UploadStatus>()
			{

				@Override
				public UploadStatus[] newArray(int size)
				{
					return parseArray(size);
				}

				@Override
				public UploadStatus createFromParcel(Parcel source)
				{
					return parseParcel(source);
				}

				public UploadStatus parseParcel(Parcel source)
				{
					return new UploadStatus(source);
				}

				public UploadStatus[] parseArray(int size)
				{
					return new UploadStatus[size];
				}

			};

	@Override
	public String toString()
	{
		return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
	}

  /**
   * Returns uploadSize divided by size as a float, so 512 of 2048 gives 0.25. A zero size is
   * treated as finished and yields 1.0 rather than dividing by zero.
   */
  public float computeProgress()
  {
    return size == 0 ? 1.0f : uploadSize / (float)size;
  }

}
