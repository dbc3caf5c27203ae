/*
 * Public-field holder for one message record from an HTTP response, typed as ResponseData.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.base.ResponseData;

public class MessageData implements ResponseData {
	
	public String senderUid;
	public String senderAvatar;
	public String senderNick;
	public float reward;
	public float TotalReward;
	public String videoId;
	public String content;
	/**
	 * offset and timeaxis stay at -1 until assigned.
	 */
	public int offset = -1;
	public int timeaxis = -1;	//时间轴
	public int ctime;			//评论时间
}
