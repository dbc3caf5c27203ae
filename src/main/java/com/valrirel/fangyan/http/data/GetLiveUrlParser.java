/*
 * Parses a live url response into GetLiveUrlData when "ok" is true and a "data" object exists,
 * returning null otherwise or on malformed JSON.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveUrlParser implements IDataParser<GetLiveUrlData>{

    @Override
    public GetLiveUrlData parse(String orig) {
        GetLiveUrlData data = null;
        if(orig != null){
            try{
                JSONObject objData = new JSONObject(orig);
                if(objData.optBoolean("ok")){
                    JSONObject objPush = objData.optJSONObject("data");
                    if(objPush != null){
                        data = new GetLiveUrlData();
                        data.vid = objPush.optString("vid");
                        // The response key "url" is stored as liveUrl; taskId, playUrl and
                        // cover_url are not read here and stay null.
                        data.liveUrl = objPush.optString("url");
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return data;
    }
}
