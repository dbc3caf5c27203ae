/*
 * Holds the Context given at construction and exposes no methods.
 */
package com.valrirel.fangyan.activity.discover;

import android.content.Context;

public class SystemNotifyTextJsCallback {

    private  Context context;

    public SystemNotifyTextJsCallback(Context context){
        this.context = context;
    }
}
