package com.valrirel.fangyan.service.msg.body;

/**
 * 房间关闭
 * message = 1541
 */
public class InRoomClose extends RoomBody {
	
	/**
	 * Plain string; this class adds only this field to RoomBody.
	 */
	public String reason;

	/**
	 * Returns a constant, so the type never depends on field values.
	 */
	@Override
	public int getMessageType() {
		return 1541;
	}
	
}
