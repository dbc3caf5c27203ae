/*
 * Turns a JSON response string into a DanmuList: each element of the data array becomes a
 * DanmuBody through DanmuBody.create, and elements it rejects are logged and skipped. parse
 * returns the same list typed as DanmuListResult.
 */
package com.valrirel.fangyan.http.data;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.http.result.DanmuListResult;
import com.valrirel.fangyan.service.msg.body.DanmuBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DanmuListParser {
	public DanmuListResult parse(String source) {
		return parseDanmuList(source);
	}

	public DanmuList parseDanmuList(String source) {
		DanmuList list = null;
		try {
			if (source != null) {
				final JSONObject json = new JSONObject(source);
				// A null source, a missing or false ok, a missing data array, or any JSONException
				// all yield null rather than an empty list.
				if (json.optBoolean("ok")) {
					final JSONArray dataArray = json.optJSONArray("data");
					if (dataArray != null) {
						final int count = dataArray.length();
						// only published once every item has been parsed
						final DanmuList parsed = new DanmuList(count);
						for (int i = 0; i < count; i++) {
							// getJSONObject throws if an element is not an object, which aborts
							// the whole parse and returns null.
							final JSONObject body = dataArray.getJSONObject(i);
							final DanmuBody danmu = DanmuBody.create(body);
							if (danmu != null) {
								parsed.add(danmu);
							} else {
								Log.w("MessageList", "invalid danmu: " + body);
							}
						}
						Log.v("MessageList", "@@@@@@@@ danmu: " + parsed);
						list = parsed;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
