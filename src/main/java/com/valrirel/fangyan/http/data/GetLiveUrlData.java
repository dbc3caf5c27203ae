/*
 * Holds fields of a live url response; its parser fills only vid and liveUrl, leaving the other
 * three null.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

import org.json.JSONObject;

public class GetLiveUrlData extends JSONObject implements IData{

    public String vid;
    public String liveUrl;
    public String taskId;
    public String playUrl;
    public String cover_url;
}
