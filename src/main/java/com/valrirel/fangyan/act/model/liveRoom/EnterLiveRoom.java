package com.valrirel.fangyan.act.model.liveRoom;

/**
 * 加入房间时服务器返回的参数实体
 * 
 * 
 */
public class EnterLiveRoom
{

	// 房间视频id
	public String vid;
	// 房间的视频流地址
	public String url;

}
