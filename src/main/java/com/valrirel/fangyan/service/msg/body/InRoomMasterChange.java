package com.valrirel.fangyan.service.msg.body;

/**
 * 仅服务器通知房间主播重推流
 * message = 1540
 */
public class InRoomMasterChange extends RoomBody {

	/**
	 * Has no fields of its own; the message type alone is the signal.
	 */
	@Override
	public int getMessageType() {
		return 1540;
	}

}
