/*
 * Declares no fields of its own; its only behavior is reporting
 * Constants.TYPE_I_ROOM_LIVER_CHANGE_FINISH as its type.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 仅服务器通知房间主播重推流完成
 * message = 1544
 */
public class InRoomLiverChangeFinish extends RoomBody {

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_LIVER_CHANGE_FINISH;
	}

}
