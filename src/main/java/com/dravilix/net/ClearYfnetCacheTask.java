/*
 * Submits a Yfnet cache clean to the shared thread pool, either on every call through clear() or,
 * through clearDadelay, at most once per calendar day as recorded in the "setting" preferences.
 */
package com.dravilix.net;

import android.content.Context;

import com.weldevel.base.utils.ThreadPoolProxy;
import com.valrirel.fangyan.core.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClearYfnetCacheTask {

    public static void clearDadelay(Context context) {
        SPUtils sp = new SPUtils("setting", context);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String lastday = (String) sp.get("KEY_CACHE_LAST_DAY","");
        // Today's date is saved before the clean is submitted, so a clean that fails is not
        // retried until the next day.
        if(!today.equals(lastday)){
            sp.put("KEY_CACHE_LAST_DAY", today);
            ThreadPoolProxy.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    YfnetKitWrapper.cheanCache();
                }
            });
        }
    }

    public static void clear(){
        ThreadPoolProxy.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                YfnetKitWrapper.cheanCache();
            }
        });
    }
}
