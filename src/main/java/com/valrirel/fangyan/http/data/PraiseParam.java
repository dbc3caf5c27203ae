/*
 * Builds a request pairing a video id with the hw_id of the current user account, read from
 * AppGlobalInfor when create runs.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class PraiseParam implements IParam
{
	@JsonProperty("hw_id")
	public String devId;

	@JsonProperty("vid")
	public String videoId;

	public static PraiseParam create(VideoData data)
	{
		return create(data.vid);
	}

	public static PraiseParam create(String vid)
	{
		PraiseParam param = new PraiseParam();
		// Throws a NullPointerException if sUserAccount is not set.
		param.devId = AppGlobalInfor.sUserAccount.hw_id;
		param.videoId = vid;
		return param;
	}

	@Override
	public String toString()
	{
		return "vid=" + videoId + " hw_id=" + devId;
	}
}
