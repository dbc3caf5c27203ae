package com.valrirel.fangyan.act.model.liveRoom;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 当前主播返回的数据实体
 * 
 * 
 */
public class LiveRoomCuplayerResult extends BaseResult
{

	// 返回的json串中的data字段, 注意，返回数据为null, 则此值为null
	public LiveRoomCuplayer data;

}
