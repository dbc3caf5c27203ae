/*
 * Builds the request body that reports a live stream's state, pairing a video id with one of the
 * three status codes.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

public class ChangeLiveStatusParam extends JSONObject implements IParam
{
	public static final int STATUS_START=1;
	public static final int STATUS_END=2;
	public static final int STATUS_ERROR=3;
	@JsonProperty("vid")
	public String videoId;

	@JsonProperty("status")
	public int status;

	/**
	 * Stores status as given, without checking it against the STATUS_ constants.
	 */
	public static ChangeLiveStatusParam create(String videoId, int status)
	{
		ChangeLiveStatusParam param = new ChangeLiveStatusParam();
		param.videoId = videoId;
		param.status = status;
		return param;
	}

	@Override
	public String toString()
	{
		return "vid=" + videoId + " status=" + status;
	}
}
