/*
 * Holds a task's details as public fields; isLive is true only when type is exactly "live", and
 * false for null or any other value.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

public class TaskData implements IData
{
	public String taskId;

	public String type;

	public String tag;

	public String nick;

	public String avatar;

	public String description;

	public String address;

	public int reward;

	public int expire;

	public String userId;

	public String longitude;

	public String latitude;

	public String status;

	public boolean isLive()
	{
		return "live".equals(type);
	}
}
