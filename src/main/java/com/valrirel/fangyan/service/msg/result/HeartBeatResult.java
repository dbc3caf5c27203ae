/*
 * Holds a heartbeat reply (timer interval plus a server address), with static helpers that bound
 * the interval and check that the address is usable.
 */
package com.valrirel.fangyan.service.msg.result;

import com.valrirel.fangyan.service.msg.Constants;

public class HeartBeatResult extends MsgResult{
	/**定时器时间*/
	public int interval;
	/**直播信息服务器IP*/
	public String ip;
	/**直播信息服务器Port*/
	public int port;
	
	/**
	 * Accepts result.interval only within 5..120 inclusive, otherwise
	 * Constants.HEART_BEAT_INTERVAL; e.g. 3 or 300 fall back. result must not be null here.
	 */
	public static int getInterval(HeartBeatResult result){
		int heatBeatInterval = Constants.HEART_BEAT_INTERVAL;
		if(result.interval >= 5 && result.interval <= 120){
			heatBeatInterval = result.interval;
		}
		return heatBeatInterval;
	}
	
	public static boolean checkServerInfo(HeartBeatResult result){
		return result != null && result.ip != null && !result.ip.equals("") && result.port > 0;
	}
}
