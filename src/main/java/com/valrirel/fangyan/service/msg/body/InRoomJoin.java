/*
 * Carries the total and historyMax counts and reports Constants.TYPE_I_ROOM_JOIN as its message
 * type.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 加入房间通知
 * message = 1537
 */
public class InRoomJoin extends RoomBody {
	
	public int total;
	public int historyMax;

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_JOIN;
	}
	
}
