/*
 * Describes a recorded file for upload, copied from a RecordFile at construction and serialized by
 * Jackson under the JsonProperty names. devId is kept out of the JSON, taskType goes out under its
 * field name, and the ext fields stay at 0 and null.
 */
package com.valrirel.fangyan.service.upload;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.core.db.RecordFile;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class UploadFileMeta {

	@JsonProperty("create_time2")
	public int createTime;

	@JsonProperty("upload_time2")
	public int uploadTime;

	@JsonProperty("duration")
	public int duration;

	@JsonProperty("desc")
	public String desc;

	@JsonProperty("lable_id")
	public String labelId;

	@JsonProperty("latitude")
	public double latitude;

	@JsonProperty("longitude")
	public double longitude;

	@JsonProperty("addr")
	public String addr;

	@JsonIgnore
	public String devId;

	@JsonProperty("user_id")
	public String userId;

	@JsonProperty("avatar")
	public String avatar;

	@JsonProperty("video_id")
	public String videoId;

	@JsonProperty("task_id")
	public String taskId;

	/**
	 * Without JsonProperty, Jackson writes this public field under its own name, "taskType".
	 */
	public String taskType;

	// 接收人id
	@JsonProperty("recv_id")
	public String recvId;

	@JsonProperty("video_curl")
	public String videoCurl;

	@JsonProperty("appversion")
	public int appVersion;

	/***
	 * extType + ext。类型标识和扩展信息
	 */
	@JsonProperty("ext_type")
	public int extType;

	/***
	 * extType + ext。类型标识和扩展信息
	 */
	@JsonProperty("ext_info")
	public Object extInfo;

	@Override
	public String toString() {
		// Omits taskType, videoCurl and the ext fields; recvId is labelled "tpid".
		return new StringBuilder(128).append("UploadFileDescribe: ")
				.append("ctime=").append(createTime).append(" up_time=")
				.append(uploadTime).append(" duration=").append(duration)
				.append(" describe=").append(desc).append(" label=")
				.append(labelId).append(" lat=").append(latitude)
				.append(" lgt=").append(longitude).append(" addr=")
				.append(addr).append(" did=").append(devId).append(" uid=")
				.append(userId).append(" uavt=").append(avatar)
				.append(" tid=").append(taskId).append(" tpid=")
				.append(recvId).append(" vid=").append(videoId)
				.append(" appVer=").append(appVersion).toString();
	}

	public UploadFileMeta(RecordFile record) {
		createTime = record.ctime;
		// Seconds since the epoch at construction, truncated to int, rather than a time taken from
		// the record.
		uploadTime = (int) (System.currentTimeMillis() / 1000L);
		duration = record.duration;
		desc = record.description;
		labelId = record.label;
		// A missing or unparsable coordinate becomes 0.0 instead of failing the constructor.
		latitude = parseDoubleOrDefault(record.latitude, 0);
		longitude = parseDoubleOrDefault(record.longitude, 0);
		addr = record.address;
		devId = record.devId;
		userId = record.userId;
		avatar = record.userAvatar;
		// videoId is filled from the record's check string and recvId from its task publisher, not
		// from same-named fields.
		videoId = record.checkStr;
		taskId = record.taskId;
		taskType = record.taskType;
		recvId = record.taskPublisher;
		videoCurl = null;
		appVersion = FangYanApplication.getAppVersion();
	}

	/**
	 * Null gives df; text Double.parseDouble rejects, e.g. "abc", is logged and gives df; "31.5"
	 * gives 31.5. Surrounding whitespace is accepted.
	 */
	private final static double parseDoubleOrDefault(String data, double df) {
		double result = df;
		if (data != null) {
			try {
				result = Double.parseDouble(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
