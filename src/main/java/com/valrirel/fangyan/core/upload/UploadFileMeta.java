/*
 * Builds a JSON-mapped upload description from a RecordFile by copying its fields once at
 * construction. The upload time is stamped when the object is created, and the app version comes
 * from FangYanApplication. Jackson uses the JsonProperty names, so renaming a Java field leaves
 * the JSON unchanged, and devId is excluded.
 */
package com.valrirel.fangyan.core.upload;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.core.db.RecordFile;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 由RecordFile生成的上传文件描述
 */
public class UploadFileMeta {
	@JsonProperty("create_time2")
	public int createTime; // 创建时间

	@JsonProperty("upload_time2")
	public int uploadTime; // 上传时间

	@JsonProperty("duration")
	public int duration; // 时长

	@JsonProperty("desc")
	public String description; // 描述

	@JsonProperty("lable_id")
	public String labelId; // 标签ID

	@JsonProperty("latitude")
	public double latitude; // 纬度

	@JsonProperty("longitude")
	public double longitude; // 经度

	@JsonProperty("addr")
	public String address; // 地址

	/**
	 * Kept for toString, but JsonIgnore leaves it out of the serialized JSON.
	 */
	@JsonIgnore
	public String devId; // 设备ID

	@JsonProperty("user_id")
	public String userId; // 用户ID

	@JsonProperty("avatar")
	public String avatar; // 用户头像URL
	
	@JsonProperty("video_id")
	public String videoId;

	@JsonProperty("task_id")
	public String taskId;

	@JsonProperty("recv_id")
	public String recvId;

	@JsonProperty("video_curl")
	public String videoCurl;
	
	@JsonProperty("appversion")
	public int appVersion;

	public UploadFileMeta(RecordFile base) {
		this.createTime = base.ctime;
		// Seconds since the epoch, narrowed to int.
		this.uploadTime = (int) (System.currentTimeMillis() / 1000);
		this.duration = base.duration;
		this.description = base.description;
		this.labelId = base.label;
		// parseDouble throws for a null or non-numeric string, so such a record cannot be turned
		// into a meta.
		this.latitude = Double.parseDouble(base.latitude);
		this.longitude = Double.parseDouble(base.longitude);
		this.address = base.address;
		
		this.devId = base.devId;
		this.userId = base.userId;
		this.avatar = base.userAvatar;
		// The video id is taken from the record's checkStr.
		this.videoId = base.checkStr;
		this.taskId = base.taskId;
		this.recvId = base.taskPublisher;
		// Always starts null and is not printed by toString.
		this.videoCurl = null;
		this.appVersion = FangYanApplication.getAppVersion();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(128);
		sb.append("UploadFileDescribe: ctime=").append(this.createTime).append(
				" up_time=").append(this.uploadTime)
				.append(" duration=").append(this.duration).append(
						" describe=").append(this.description).append(" label=")
				.append(this.labelId)
				.append(" lat=").append(this.latitude).append(" lgt=").append(
						this.longitude).append(" addr=").append(this.address)
				.append(" did=").append(this.devId).append(" uid=").append(this.userId)
				.append(" uavt=").append(this.avatar)
				.append(" tid=").append(this.taskId).append(" tpid=").append(
						this.recvId).append(" vid=").append(this.videoId)
				.append(" appVer=").append(this.appVersion);
		return sb.toString();
	}

}
