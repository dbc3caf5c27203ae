/*
 * Wraps any JSON object response in OrigData, keeping the raw text plus its "ok" and "reason"
 * values; only null input or malformed JSON yield null.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OrigParser implements IDataParser<OrigData>{

	@Override
	public OrigData parse(String orig) {
		OrigData data = null;
		if(orig != null){
			try{
				JSONObject jobj = new JSONObject(orig);
				data = new OrigData();
				// A false "ok" still returns an object, so callers must check data.ok.
				data.ok = jobj.optBoolean("ok");
				data.reason = jobj.optString("reason");
				data.origString = orig;
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return data;
	}

}
