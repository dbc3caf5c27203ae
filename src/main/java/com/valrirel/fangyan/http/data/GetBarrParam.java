/*
 * Builds the paged query for a video's barrage list, with defaults for every field except the
 * video id.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetBarrParam implements IParam
{
	@JsonProperty("vid")
	public String videoId;

	/**
	 * Defaults ask for page 0 with 100 items from vstart 0, type -1 and order ct, unless a create
	 * overload changes them.
	 */
	@JsonProperty("pageno")
	public int pageNo = 0;

	@JsonProperty("pagenum")
	public int pageNum = 100;

	@JsonProperty("vstart")
	public long vstart=0;

	@JsonProperty("type")
	public long type=-1;

	@JsonProperty("order")
	public String order="ct";


	/**
	 * Copies only vid and vstart from the VideoData, leaving paging, type and order at their
	 * defaults.
	 */
	public static GetBarrParam create(VideoData data)
	{
		GetBarrParam param = new GetBarrParam();
		param.videoId = data.vid;
		param.vstart = data.vstart;
		return param;
	}
	
	public static GetBarrParam create(String videoId, int pageNo, int pageNum, long vstart)
	{
		GetBarrParam param = new GetBarrParam();
		param.videoId = videoId;
		param.pageNo = pageNo;
		param.pageNum = pageNum;
		param.vstart = vstart;
		return param;
	}

	@Override
	public String toString()
	{
		return "vid=" + videoId
			+ " pageNo=" + pageNo
			+ " pageNum=" + pageNum
			+ " vstart=" + vstart
			+ " type=" + type;
	}
}
