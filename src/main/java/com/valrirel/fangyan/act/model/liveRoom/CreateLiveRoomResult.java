package com.valrirel.fangyan.act.model.liveRoom;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 创建房间时服务器返回的实体
 * 
 * 
 */
public class CreateLiveRoomResult extends BaseResult
{
	// 返回的json串中的data字段, 注意，返回数据为null, 则此值为null
	public CreateLiveRoom data = null;

}
