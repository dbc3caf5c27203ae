/*
 * Holds the video, picture and log bucket names read by GetQiniuBucketParser.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

import org.json.JSONObject;

public class GetQiniuBucketData extends JSONObject implements IData
{
	public String videobucket;

	public String picbucket;

	public String logbucket;
}
