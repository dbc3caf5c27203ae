/*
 * Turns a JSON reply string into a BaseData, reading ok, reason and code from the top level of the
 * object.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseParser implements IDataParser<BaseData>
{

	@Override
	public BaseData parse(String result)
	{
		BaseData returnData = null;
		// Null input or malformed JSON leaves returnData null, so callers must check for null;
		// missing keys give false, an empty string and 0 instead.
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject(result);
				BaseData bData = new BaseData();
				
				bData.ok = json.optBoolean("ok");
				bData.reason = json.optString("reason");
				bData.code = json.optInt("code");
				
				returnData = bData;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return returnData;
	}

}
