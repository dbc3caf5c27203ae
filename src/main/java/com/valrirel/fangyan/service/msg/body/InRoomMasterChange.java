/*
 * Declares no fields of its own; it only reports Constants.TYPE_I_ROOM_MASTER_CHANGE as its type.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 仅服务器通知房间主播重推流
 * message = 1540
 */
public class InRoomMasterChange extends RoomBody {

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_MASTER_CHANGE;
	}

}
