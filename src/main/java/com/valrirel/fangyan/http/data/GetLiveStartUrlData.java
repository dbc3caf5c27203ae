/*
 * Holds the video id and url read from a live start response.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

import org.json.JSONObject;

public class GetLiveStartUrlData extends JSONObject implements IData{

    public String vid;
    public String url;
}
