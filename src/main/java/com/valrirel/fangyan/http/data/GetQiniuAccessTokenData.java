/*
 * Filled by GetQiniuAccessTokenParser from data.uploadToken in the reply.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

import org.json.JSONObject;

/**
 * 获取7牛上传token返回数据
 *
 */
public class GetQiniuAccessTokenData extends JSONObject implements IData
{
	public String uploadToken;
}
