package com.valrirel.fangyan.act.model.liveRoom;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

/**
 * 直播间评论的返回的数据实体
 * 
 * 
 */
public class LiveRoomBarrageResult extends BaseResult
{

	// 返回的json串中的data字段, 注意，返回数据为null, 则此值为null
	public List<LiveRoomBarrage> data;

}
