/*
 * Gathers device details for a log upload as nested maps keyed by context name: system version
 * strings from Build, the maker, brand and model, and the app's package name with version values
 * from PhoneUtils. Each call builds new maps, so additions by one caller never reach another.
 */
package com.valrirel.fangyan.core.util.ravenlog;

import android.content.Context;
import android.os.Build;

import com.valrirel.fangyan.core.util.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志上传附带的设备信息
 */
public class EventBuilderHelper {

    /**
     * The "os", "device" and "app" contexts of a log event. The map is mutable, so callers can add
     * their own context to it.
     */
    public static Map<String, Map<String, Object>> getContexts(Context context) {
        Map<String, Map<String, Object>> contexts = new HashMap<String, Map<String, Object>>();

        Map<String, Object> os = new HashMap<String, Object>();
        os.put("name", "Android");
        os.put("version", Build.VERSION.RELEASE);
        // RELEASE is the user-visible version string; DISPLAY is the build ID string meant for
        // showing to users.
        os.put("build", Build.DISPLAY);
        contexts.put("os", os);

        Map<String, Object> device = new HashMap<String, Object>();
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        contexts.put("device", device);

        Map<String, Object> app = new HashMap<String, Object>();
        app.put("app_identifier", context.getPackageName());
        app.put("app_version", PhoneUtils.getVersion(context));
        app.put("app_build", PhoneUtils.getVersionCode(context));
        contexts.put("app", app);

        return contexts;
    }
}
