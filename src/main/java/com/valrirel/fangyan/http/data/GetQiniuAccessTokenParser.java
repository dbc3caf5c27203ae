/*
 * Parses a reply into GetQiniuAccessTokenData only when ok is true and a data object is present,
 * reading uploadToken from that object.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQiniuAccessTokenParser implements IDataParser<GetQiniuAccessTokenData>
{

	@Override
	public GetQiniuAccessTokenData parse(String result)
	{
		GetQiniuAccessTokenData returnData = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject(result);
				// A reply such as {"ok":false} or one without data yields null, as do null input
				// and malformed JSON.
				if (json.optBoolean("ok"))
				{
					JSONObject dataJson = json.optJSONObject("data");

					if (dataJson != null)
					{
						GetQiniuAccessTokenData bData = new GetQiniuAccessTokenData();
						bData.uploadToken = dataJson.optString("uploadToken");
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
