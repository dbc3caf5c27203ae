/*
 * Turns a JSON reply into an IsPraisedData, but only when the top-level "ok" is true and a "data"
 * object is present. The praised flag is true when data.result is non-zero. In every other case
 * the parser returns null.
 */
package com.valrirel.fangyan.http.imp;

import org.json.JSONException;
import org.json.JSONObject;

public class IsPraisedParser implements IDataParser<IsPraisedData> {
    @Override
    public IsPraisedData parse(String json) {
        if (json != null) {
            try {
                JSONObject root = new JSONObject(json);
                if (root.optBoolean("ok")) {
                    JSONObject dataObj = root.optJSONObject("data");
                    if (dataObj != null) {
                        IsPraisedData data = new IsPraisedData();
                        // A missing or non-numeric result defaults to 0, which reads as not
                        // praised. For example, result 2 gives praised true.
                        int result = dataObj.optInt("result", 0);
                        if (result == 0) {
                            data.praised = false;
                        } else {
                            data.praised = true;
                        }
                        return data;
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged and then falls through to the null return.
                e.printStackTrace();
            }
        }
        // Reached for null input, for "ok" false or absent, for a missing "data" object, or for
        // bad JSON, so callers must handle null.
        return null;
    }
}
