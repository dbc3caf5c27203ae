/*
 * Carries a token string and reports Constants.TYPE_I_ROOM_LIVER_PREPARE from getMessageType for
 * dispatch.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 准备推流通知
 * message = 1543
 */
public class InRoomLiverPrepare extends RoomBody {

	public String token;

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_LIVER_PREPARE;
	}

}
