/*
 * Parses a live time response into GetLiveTimeData, starting from a default object. Null input, a
 * false "ok" flag or no "data" object therefore return passtime 0, while malformed JSON returns
 * null.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveTimeParser implements IDataParser<GetLiveTimeData>{

    @Override
    public GetLiveTimeData parse(String orig) {
        GetLiveTimeData data = new GetLiveTimeData();
        if(orig != null){
            try{
                JSONObject objData = new JSONObject(orig);
                if(objData.optBoolean("ok")){
                    JSONObject objTime = objData.optJSONObject("data");
                    if(objTime != null){
                        // e.g. 90 becomes 90000; values above 2147483 overflow the int product.
                        data.passtime = objTime.optInt("passtime", 0) * 1000; //to millisecond
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
                data = null;
            }
        }
        return data;
    }
}
