// Stand-in for the Umeng online config SDK (not on Maven Central). There is no config server: a
// parameter's value is the system property "stubs.onlineconfig.<key>", "" when unset, and a
// fetch (updateOnlineConfig) brings no new data, so the listener is not called.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();
    private boolean debugMode;
    private UmengOnlineConfigureListener listener;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void updateOnlineConfig(Context context) {
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    public String getConfigParams(Context context, String key) {
        return System.getProperty("stubs.onlineconfig." + key, "");
    }
}
