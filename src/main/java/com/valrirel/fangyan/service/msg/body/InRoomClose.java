/*
 * Holds a reason string and reports Constants.TYPE_I_ROOM_CLOSE from getMessageType for dispatch.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 房间关闭
 * message = 1541
 */
public class InRoomClose extends RoomBody {
	
	public String reason;

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_CLOSE;
	}
	
}
