/*
 * Carries an integer type and a msg text, reporting Constants.TYPE_I_ROOM_SYS from getMessageType.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 系统消息
 * message = 1536
 */
public class InRoomSys extends RoomBody {

	public int type;
	public String msg;

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_SYS;
	}

}
