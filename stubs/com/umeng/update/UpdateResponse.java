// Stand-in for the Umeng update SDK (not on Maven Central): a description of a new app version.
package com.umeng.update;

import org.json.JSONObject;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
    public boolean hasUpdate;
    public String updateLog;
    public String version;
    public String path;
    public String new_md5;
    public String target_size;
    public boolean delta;
    public boolean display_ads;

    /** Reads the fields of the same names from json, when given. */
    public UpdateResponse(JSONObject json) {
        if (json != null) {
            hasUpdate = json.optBoolean("hasUpdate");
            updateLog = json.optString("updateLog", null);
            version = json.optString("version", null);
            path = json.optString("path", null);
            new_md5 = json.optString("new_md5", null);
            target_size = json.optString("target_size", null);
            delta = json.optBoolean("delta");
            display_ads = json.optBoolean("display_ads");
        }
    }
}
