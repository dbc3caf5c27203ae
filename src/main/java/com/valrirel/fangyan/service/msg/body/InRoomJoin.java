package com.valrirel.fangyan.service.msg.body;

/**
 * 加入房间通知
 * message = 1537
 */
public class InRoomJoin extends RoomBody {
	
	/**
	 * Join and leave bodies carry the same two counters.
	 */
	public int total;
	public int historyMax;

	@Override
	public int getMessageType() {
		return 1537;
	}
	
}
