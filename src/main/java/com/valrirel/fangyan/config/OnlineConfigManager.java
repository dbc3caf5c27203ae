/*
 * Wraps the Umeng online-config agent in a lazily created, process-wide singleton. The constructor
 * starts one config fetch and registers itself as the listener. After that, key lookups read the
 * agent's stored parameters on every call. Received data is only logged. An empty key returns null
 * without asking the agent.
 */
package com.valrirel.fangyan.config;

import android.content.Context;

import com.weldevel.base.utils.Log;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class OnlineConfigManager implements UmengOnlineConfigureListener {

    private static final String TAG = OnlineConfigManager.class.getSimpleName();

    private static OnlineConfigManager instance;

    /**
     * Double-checked creation. The application context is stored so the long-lived singleton keeps
     * no Activity alive.
     */
    public static final OnlineConfigManager getInstance(final Context context) {

        if (instance == null) {

            synchronized (TAG) {

                if (instance == null) {

                    instance = new OnlineConfigManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private final OnlineConfigAgent agent;
    private final Context context;

    private OnlineConfigManager(final Context context) {

        this.context = context;
        this.agent = OnlineConfigAgent.getInstance();

        this.agent.setDebugMode(true);
        // The fetch is requested only once per process, because the constructor runs only for the
        // first getInstance call.
        this.agent.updateOnlineConfig(context);
        this.agent.setOnlineConfigListener(this);
    }

    @Override
    public void onDataReceived(final JSONObject data) {

        Log.v(TAG, "receive data: " + data);
    }

    String getParam(final String key) {

        // Values are not cached here; each call asks the agent for its stored value.
        return (key == null || key.length() == 0) ? null : agent.getConfigParams(context, key);
    }

    String[] getParams(final String... keys) {

        if (keys == null || keys.length == 0) {

            return null;

        } else {

            final int len = keys.length;

            final String[] values = new String[len];

            for (int i = 0; i < len; i++) {

                // Gives one result per key in key order, so index i answers keys[i]; a null or
                // empty key leaves null at that index.
                values[i] = this.getParam(keys[i]);
            }

            return values;
        }
    }
}
