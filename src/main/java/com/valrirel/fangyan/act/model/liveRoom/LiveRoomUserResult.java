package com.valrirel.fangyan.act.model.liveRoom;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

/**
 * 所有用户
 * 
 * 
 */
public class LiveRoomUserResult extends BaseResult
{

	// 返回的json串中的data字段, 注意，返回数据为null, 则此值为null
	public List<LiveRoomUser> data;

}
