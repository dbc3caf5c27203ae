/*
 * Carries the room's current broadcaster. LiveRoomUser.update uses its uid to mark that member
 * live and every other member not live.
 */
package com.valrirel.fangyan.act.model.liveRoom;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;

/**
 * 当前播放视频的用户
 * 
 * 
 */
public class LiveRoomCuplayer
{

	// 视频id
	public String vid;
	// 视频流地址
	public String url;
	// 用户id
	public String uid;
	// 用户昵称
	public String nick;
	// 头像地址
	public String avatar;
	// 收取的总金币
	public float total;
	// 群组名
	public String group;

	public boolean isMe()
	{

		// True when this broadcaster's uid equals the logged-in account's user_id.
		return StringUtils.equalsString(AppGlobalInfor.sUserAccount.user_id, uid);

	}
}
