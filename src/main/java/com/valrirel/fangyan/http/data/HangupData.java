/*
 * Holds a hangup reply; isValid needs ok true, a non-empty vid and a price of zero or more.
 */
package com.valrirel.fangyan.http.data;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.http.imp.IData;

public class HangupData implements IData
{

	public boolean ok;

	public String  vid;

	public double  price;

	public boolean isValid()
	{
		return ok && !StringUtils.isEmpty(vid) && price >= 0.0;
	}
}
