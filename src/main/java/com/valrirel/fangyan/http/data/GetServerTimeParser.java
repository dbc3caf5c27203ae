/*
 * Parses a reply into GetServerTimeData only when ok is true and data is an object.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServerTimeParser implements IDataParser<GetServerTimeData>
{

	@Override
	public GetServerTimeData parse(String result)
	{
		GetServerTimeData returnData = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject(result);
				if (json.optBoolean("ok"))
				{
					JSONObject dataJson = json.optJSONObject("data");

					if (dataJson != null)
					{
						GetServerTimeData bData = new GetServerTimeData();
						// For {"ok":true,"data":{"sostime":5}} this sets 5; a missing sostime
						// gives 0, and any other reply yields null.
						bData.sostime = dataJson.optInt("sostime");
						returnData = bData;
					}
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return returnData;
	}

}
