/*
 * Carries the fields of a live-start request, covering location, address, description, password,
 * cover id, type and hw_id, under the JSON names given by @JsonProperty.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

/**
 * Implements both IData and IParam, and has no factory, so callers fill the public fields
 * directly.
 */
public class GetLiveStartUrlParm extends JSONObject implements
		IData, IParam {

	@JsonProperty("latitude")
	public double latitude;
	@JsonProperty("longitude")
	public double longitude;
	@JsonProperty("addr")
	public String addr;
	@JsonProperty("desc")
	public String desc;
	@JsonProperty("password")
	public String password;
	@JsonProperty("cover_id")
	public String cover_id;
	@JsonProperty("type")
	public String type;
	@JsonProperty("hw_id")
	public String hw_id;
	
}
