// Stand-in for the Umeng online config SDK (not on Maven Central): hears fetched parameters.
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
