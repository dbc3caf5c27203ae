/*
 * Filled by GetServerTimeParser with the sostime integer from the reply's data object.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

import org.json.JSONObject;

/**
 * 获取服务器时间返回数据
 *
 */
public class GetServerTimeData extends JSONObject implements IData
{
	public int         sostime  = 0;

}
