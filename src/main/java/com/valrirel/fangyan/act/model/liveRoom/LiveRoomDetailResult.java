/*
 * Wraps the room-detail response so that its data can be read as a LiveRoomDetail.
 */
package com.valrirel.fangyan.act.model.liveRoom;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class LiveRoomDetailResult extends BaseResult
{

	// 返回的json串中的data字段, 注意，返回数据为null, 则此值为null
	public LiveRoomDetail data;

}
