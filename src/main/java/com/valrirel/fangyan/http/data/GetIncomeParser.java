/*
 * Parses an income response into GetIncomeData, returning null for null or malformed input, a
 * false or absent "ok" flag, or a missing "data" object.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIncomeParser implements IDataParser<GetIncomeData>{

    @Override
    public GetIncomeData parse(String orig) {
        GetIncomeData income = null;
        if(orig != null){
            try {
                JSONObject objData = new JSONObject(orig);
                if(objData.optBoolean("ok")){
                    JSONObject objInc = objData.optJSONObject("data");
                    if(objInc != null){
                        income = new GetIncomeData();
                        // A missing or non-numeric "income" becomes 0, which still passes
                        // GetIncomeData.isValid.
                        income.income = objInc.optInt("income", 0);
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return income;
    }
}
