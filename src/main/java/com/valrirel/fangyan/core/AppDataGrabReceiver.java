/*
 * Receives a broadcast and only writes a verbose log line; it reads nothing from the intent and
 * keeps no state.
 */
package com.valrirel.fangyan.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldevel.base.utils.Log;

public class AppDataGrabReceiver extends BroadcastReceiver {
    
    private final String TAG = AppDataGrabReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "AppDataGrabReceiver onReceive");
    }

}
