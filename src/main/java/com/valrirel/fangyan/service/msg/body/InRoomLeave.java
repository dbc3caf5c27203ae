/*
 * Same fields as the join body, total and historyMax, but reports Constants.TYPE_I_ROOM_LEAVE
 * instead.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 离开房间通知
 * message = 1538
 */
public class InRoomLeave extends RoomBody {

	public int total;
	public int historyMax;

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_LEAVE;
	}

}
