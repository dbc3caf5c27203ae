package com.valrirel.fangyan.act.model.liveRoom;

/**
 * 直播间内聊天信息列表实体
 * 
 * 
 */
public class LiveRoomBarrage
{

	// 用户ID
	public String uid;
	// 昵称
	public String nick;
	// 头像地址
	public String avatar;
	// 直播内容
	public String comment;
	// 参数type
	public int type;
	// 收取金币的金额
	public String amount;
	// 累积金币
	public String total;
	// 当前消息时间
	public int ctime;
	// 直播间视频vid
	public String vid;
	/**
	 * Mapped by name from the server's json like the other fields; no code here reads it.
	 */
	public int ct;

}
