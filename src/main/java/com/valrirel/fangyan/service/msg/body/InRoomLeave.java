package com.valrirel.fangyan.service.msg.body;

/**
 * 离开房间通知
 * message = 1538
 */
public class InRoomLeave extends RoomBody {

	public int total;
	public int historyMax;

	@Override
	public int getMessageType() {
		return 1538;
	}

}
