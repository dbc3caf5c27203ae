/*
 * Parses a JSON response into a BarrList by reading the "data" array only when the top-level "ok"
 * flag is true, converting each element with BarrBody.create and keeping the non-null results. It
 * returns null for null input, malformed JSON, a false or absent "ok", or a missing array.
 */
package com.valrirel.fangyan.http.data;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.http.imp.IDataParser;
import com.valrirel.fangyan.service.msg.body.BarrBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarrListParser implements IDataParser<BarrList>{

    @Override
    public BarrList parse(String orig) {
        BarrList list = null;
        if(orig != null){
            try {
                JSONObject objData = new JSONObject(orig);
                // optBoolean yields false when "ok" is absent, so such a response gives null
                // rather than an empty list.
                if(objData.optBoolean("ok")){
                    JSONArray arData = objData.optJSONArray("data");
                    if(arData != null){
                        final int size = arData.length();
                        BarrList barrs = new BarrList(size);
                        BarrBody barr;
                        JSONObject objBarr;
                        for(int i=0; i<size; ++i){
                            // getJSONObject throws on a non-object element; the catch below then
                            // discards the whole list and returns null.
                            objBarr = arData.getJSONObject(i);
                            barr = BarrBody.create(objBarr);
                            if(barr != null){
                                barrs.add(barr);
                            }else{
                                Log.w("BarrList", "invalid barr: " + objBarr);
                            }
                        }
                        Log.v("BarrList", "@@@@@@@@ barr list: " + barrs);
                        list = barrs;
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return list;
    }
}
