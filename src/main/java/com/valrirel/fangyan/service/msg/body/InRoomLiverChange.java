/*
 * Holds one string that Jackson binds from the JSON key "url" into play_url, and reports
 * Constants.TYPE_I_ROOM_LIVER_CHANGE.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 主播更新推流地址
 * message = 1539
 */
public class InRoomLiverChange extends RoomBody {
	
	@JsonProperty("url")
	public String play_url;

	@Override
	public int getMessageType() {
		return Constants.TYPE_I_ROOM_LIVER_CHANGE;
	}
	
}
