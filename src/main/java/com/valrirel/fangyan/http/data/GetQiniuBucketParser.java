/*
 * Parses a reply into GetQiniuBucketData when ok is true and a data object exists, taking
 * videobucket, picbucket and logbucket from it.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQiniuBucketParser implements IDataParser<GetQiniuBucketData>
{

	@Override
	public GetQiniuBucketData parse(String result)
	{
		GetQiniuBucketData returnData = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject(result);
				// Any other reply, null input or bad JSON gives null; a bucket key missing inside
				// data gives an empty string rather than null.
				if (json.optBoolean("ok"))
				{
					JSONObject dataJson = json.optJSONObject("data");

					if (dataJson != null)
					{
						GetQiniuBucketData bData = new GetQiniuBucketData();
						bData.videobucket = dataJson.optString("videobucket");
						bData.picbucket = dataJson.optString("picbucket");
						bData.logbucket = dataJson.optString("logbucket");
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
