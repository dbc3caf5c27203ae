/*
 * Turns a JSON response string into a MessageList. It needs a true "ok" flag and a "data" array,
 * and builds one Message of type 102 per element from that element's "msgtext"; otherwise it
 * returns null.
 */
package com.valrirel.fangyan.http.data;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.activity.shooting.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListParser {

	public MessageList parse(final String content){
		if (content != null) {
			try {
				JSONObject jObject = new JSONObject(content);
				if (jObject.optBoolean("ok")) {
					JSONArray msgJArray = jObject.optJSONArray("data");
					if (msgJArray != null) {
						int length = msgJArray.length();
						MessageList msgList = new MessageList(length);
						JacksonUtils jacksonUtils = JacksonUtils.shareJacksonUtils();
						for(int i = 0; i < length; i++){
							// getJSONObject throws if an element is not an object, which abandons
							// the whole list and yields null.
							JSONObject msgJObj = msgJArray.getJSONObject(i);
							Message msg = Message.create(102, msgJObj.optString("msgtext"));
							msgList.add(msg);
						}
						// Serializes the full list to JSON for the log on every successful parse.
						Log.v("MessageList","@@@@@@@@ danmu: " + jacksonUtils.parseObj2Json(msgList));
						return msgList;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached for null input, false ok, absent data or malformed JSON.
		return null;
	}
}
