/*
 * Holds a live session's vid, url, type, title and StreamInfo; both classes are Serializable, so
 * the whole object graph can be serialized.
 */
package com.valrirel.fangyan.http.data;

import java.io.Serializable;

public class LiveData implements Serializable
{
	public String vid;
	public String url;
	public int type;
	public String title;
	public StreamInfo stream_info;

	@Override
	public String toString()
	{
		return "LiveData{" +
				"vid='" + vid + '\'' +
				", url='" + url + '\'' +
				", type=" + type +
				", stream_info=" + stream_info +
				'}';
	}
}
