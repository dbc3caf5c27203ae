/*
 * Builds HangupData from a reply's top-level ok, vod_id and price fields.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class HangupParser implements IDataParser<HangupData>
{

	@Override
	public HangupData parse(String result)
	{
		HangupData returnData = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject(result);
				HangupData bData = new HangupData();

				bData.ok = json.optBoolean("ok", false);
				bData.vid = json.optString("vod_id");
				// A missing price becomes -1.0, which makes isValid false; null input or bad JSON
				// returns null.
				bData.price = json.optDouble("price", -1.0);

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
