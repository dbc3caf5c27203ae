/*
 * Reads "vid" and "url" from the "data" object of a response whose "ok" flag is true; null input,
 * malformed JSON, a false "ok" or no "data" object all yield null.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveStartUrlParser implements IDataParser<GetLiveStartUrlData>{

    @Override
    public GetLiveStartUrlData parse(String orig) {
        GetLiveStartUrlData data = null;
        if(orig != null){
            try{
                JSONObject objData = new JSONObject(orig);
                if(objData.optBoolean("ok")){
                    JSONObject objPush = objData.optJSONObject("data");
                    if(objPush != null){
                        data = new GetLiveStartUrlData();
                        // optString gives an empty string for a missing key, so a returned object
                        // can still carry empty fields.
                        data.vid = objPush.optString("vid");
                        data.url = objPush.optString("url");
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return data;
    }
}
