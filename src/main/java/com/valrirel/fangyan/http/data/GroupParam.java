/*
 * Builds a request tying the current user's id to a video or live id and an optional password;
 * every factory ends in create(gid, pwd).
 */
package com.valrirel.fangyan.http.data;

import android.text.TextUtils;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class GroupParam implements IParam
{
	@JsonProperty("user_id")
	public String userId;
	@JsonProperty("vid")
	public String videoId;
	@JsonProperty("password")
	public String password;

	/**
	 * Uses the task's liveId as the group id.
	 */
	public static GroupParam create(TaskDetailData data)
	{
		return create(data.liveId);
	}

	public static GroupParam create(VideoData data)
	{
		return create(data.vid);
	}

	public static GroupParam create(String gid)
	{
		return create(gid, "");
	}

	public static GroupParam create(String gid, String pwd)
	{
		GroupParam param = new GroupParam();
		param.userId = AppGlobalInfor.sUserAccount.user_id;
		param.videoId = gid;
		// Null and empty passwords both become "", so create never leaves password null.
		param.password = TextUtils.isEmpty(pwd) ? "" : pwd;
		return param;
	}

	@Override
	public String toString()
	{
		return "vid=" + videoId + " user_id=" + userId;
	}
}
