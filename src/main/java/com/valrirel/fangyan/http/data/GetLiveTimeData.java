/*
 * Holds the elapsed live time, in milliseconds once its parser fills it.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

import org.json.JSONObject;

public class GetLiveTimeData extends JSONObject implements IData{

    public int passtime = 0;
}
