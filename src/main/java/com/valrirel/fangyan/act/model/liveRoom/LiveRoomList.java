package com.valrirel.fangyan.act.model.liveRoom;

/**
 * 房间列表的实体
 * 
 * 
 */
public class LiveRoomList
{

	// 房间创建者的id
	public String create_uid;
	// 用户头像
	public String create_avatar;
	// 房间id
	public int rid;
	// 是否需要密码
	// 0表示不需要, 1表示需要
	public int need_passwd;
	// 封面图的地址
	public String pic_url;
	// 房间名
	public String room_name;
	// 房间状态
	public int room_status;
	// 用户数量
	public int user_count;
	// 用户自己是否参与了这个房间
	public int user_enter;

}
