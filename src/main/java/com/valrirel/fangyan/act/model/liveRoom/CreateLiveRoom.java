package com.valrirel.fangyan.act.model.liveRoom;

/**
 * 创建房间返回的实体
 * 
 * 
 */
public class CreateLiveRoom
{

	// 房间id
	public int rid = 0;
	// 是否需要密码
	public boolean needPwd = false;
	// 房间密码
	public String pwd;
	// 房间名
	public String name;
	// 房间的视频流地址，推流服务器地址
	public String url;
	// 房间视频id
	public String vid;

	// 封面图的地址
	public String pic_url;
}
