/*
 * Builds a request naming one or more videos by joining their ids with commas into a single vids
 * value.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetVideoParam implements IParam
{
	public static final String KEY_VIDS = "vids";

	@JsonProperty(KEY_VIDS)
	public String vids = "";


	public static GetVideoParam create(VideoData data)
	{
		return create(data.vid);
	}

	// 多个ID以逗号连接
	public static GetVideoParam create(String... vids)
	{
		// A null array returns null and an empty one gives vids "". For ("a","b","c") lastId is 2,
		// the loop appends "a,b," and the last id completes "a,b,c".
		if (vids != null)
		{
			StringBuilder builder = new StringBuilder(64);

			int lastId = vids.length - 1;

			for (int i = 0; i < lastId; ++i)
			{
				builder.append(vids[i]);
				builder.append(",");
			}
			if (lastId >= 0)
				builder.append(vids[lastId]);

			GetVideoParam param = new GetVideoParam();
			param.vids = builder.toString();
			return param;
		}
		else
			return null;
	}

	@Override
	public String toString()
	{
		return KEY_VIDS + "=" + vids;
	}
}
