/*
 * Carries a room's details as parsed from the server. LiveRoomData.set copies its id, name, group,
 * create_time (parsed with the yyyy-MM-dd HH:mm:ss pattern), password flag, halou and both user
 * counts.
 */
package com.valrirel.fangyan.act.model.liveRoom;

/**
 * 房间详情返回的数据实体
 * 
 * 
 */
public class LiveRoomDetail
{

	// 创建时间 格式yyyy-MM-dd HH:mm:ss
	public String create_time;
	// 房间id
	public int rid;
	// 是否需要密码 0不须要1须要
	public int need_passwd;
	// 封面图的地址
	public String pic_url;
	// 房间名
	public String room_name;
	// 历史用户数量
	public int history_user_count;
	// 当前用户数量
	public int user_count;
	// 加密后的密码
	public String halou;
	// 房间的群
	public String group;

	@Override
	public String toString()
	{
		// Builds a one-line dump for logging, with string fields quoted and numbers bare.
		return "LiveRoomDetail{" + "create_time='" + create_time + '\'' + ", rid=" + rid + ", need_passwd="
				+ need_passwd + ", pic_url='" + pic_url + '\'' + ", room_name='" + room_name + '\''
				+ ", history_user_count=" + history_user_count + ", user_count=" + user_count + ", halou='" + halou
				+ '\'' + '}';
	}
}
