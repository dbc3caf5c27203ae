/*
 * Holds the ok flag, reason text and numeric code common to server replies.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

public class BaseData implements IData
{
	public boolean ok;
	
	public String reason;
	
	public int code;
	
	@Override
	public String toString()
	{
		return "ok=" + ok + " reason=" + reason + " code=" + code;
	}
}
