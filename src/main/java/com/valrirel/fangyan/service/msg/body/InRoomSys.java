package com.valrirel.fangyan.service.msg.body;

/**
 * 系统消息
 * message = 1536
 */
public class InRoomSys extends RoomBody {

	/**
	 * No named constants for type exist in this class.
	 */
	public int type;
	public String msg;

	@Override
	public int getMessageType() {
		return 1536;
	}

}
