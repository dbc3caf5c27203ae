/*
 * Reads uid, nick and avatar from a flat JSON object into UserData, with empty strings for absent
 * keys; null input or malformed JSON returns null.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser implements IDataParser<UserData>{

	@Override
	public UserData parse(String orig) {
		UserData user = null;
		if(orig != null){
			try{
				JSONObject objData = new JSONObject(orig);
				user = new UserData();
				user.uid = objData.optString("uid");
				user.nick = objData.optString("nick");
				user.avatar = objData.optString("avatar");
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return user;
	}

}
