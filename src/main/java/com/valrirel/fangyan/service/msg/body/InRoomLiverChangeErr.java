/*
 * Carries a numeric failure type compared against the constants 0, 1 and 2; isServerTimeout is
 * true only for SERVER_CALLBACK_TIMEOUT, and getMessageType returns TYPE_I_ROOM_LIVER_CHANGE_ERR.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 主播连接失败通知
 * message = 1542
 */
public class InRoomLiverChangeErr extends RoomBody {

	public static final int SERVER_CALLBACK_TIMEOUT = 0;
	public static final int CLIENT_CONFIRM_TIMEOUT = 1;
	public static final int SERVER_INTERNAL_ERR = 2;
	public int type;

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_LIVER_CHANGE_ERR;
	}

	public boolean isServerTimeout() {
		return type == SERVER_CALLBACK_TIMEOUT;
	}

}
