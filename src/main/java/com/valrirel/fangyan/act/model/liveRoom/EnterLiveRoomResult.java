package com.valrirel.fangyan.act.model.liveRoom;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * 加入房间时服务器返回的数据实体
 * 
 * 
 */
public class EnterLiveRoomResult extends BaseResult
{

	// 返回的json串中的data字段, 注意，返回数据为null, 则此值为null
	public EnterLiveRoom data = null;
	// 返回的原因信息
	public String reason_msg;

}
