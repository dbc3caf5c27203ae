/*
 * Carries a push_url string and reports Constants.TYPE_I_ROOM_LIVER_EXIT from getMessageType for
 * dispatch.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

/**
 * 仅服务器下推主播退出房间消息
 * message = 1545
 */
public class InRoomLiverExit extends RoomBody {
	public String push_url;
	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_LIVER_EXIT;
	}
}
