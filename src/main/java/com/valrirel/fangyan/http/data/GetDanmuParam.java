/*
 * Request parameters for fetching danmu, serialized by Jackson under the JSON keys named in each
 * JsonProperty. By default they ask for page 0 with 100 items per page, vstart 0 and type -1;
 * order stays null unless set.
 */
package com.valrirel.fangyan.http.data;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetDanmuParam {
	/** 视频id **/
	@JsonProperty("vid")
	public String videoId;
	@JsonProperty("pageno")
	public int pageNo = 0;
	@JsonProperty("pagenum")
	public int pageNum = 100;
	@JsonProperty("order")
	public String order;

	@JsonProperty("vstart")
	public long vstart = 0;

	@JsonProperty("type")
	public long type = -1;

	/**
	 * Takes only vid and vstart from VideoData; the paging fields keep their defaults.
	 */
	public static GetDanmuParam create(final VideoData data) {
		GetDanmuParam param = new GetDanmuParam();
		param.videoId = data.vid;
		param.vstart = data.vstart;
		return param;
	}

	public static GetDanmuParam create(final String vid, final int pageNo,
			final int pageNum, final long vstart) {
		GetDanmuParam param = new GetDanmuParam();
		param.videoId = vid;
		param.pageNo = pageNo;
		param.pageNum = pageNum;
		param.vstart = vstart;
		return param;
	}

	@Override
	public String toString() {
		return "vid=" + videoId + " pageNo=" + pageNo + " pageNum=" + pageNum
				+ " vstart=" + vstart + " type=" + type;
	}

}
