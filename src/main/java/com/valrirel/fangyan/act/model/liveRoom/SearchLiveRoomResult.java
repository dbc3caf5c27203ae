package com.valrirel.fangyan.act.model.liveRoom;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 根据房间号查找房间
 * 
 *
 */
public class SearchLiveRoomResult extends BaseResult
{
	
	// 返回的json串中的data字段, 注意，返回数据为null, 则此值为null
	public LiveRoomList data;

}
