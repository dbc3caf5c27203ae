/*
 * Keeps static device, build and user details and sends an error message with them through the
 * Sentry Raven client. init must be called first to fill these fields, upLogToSentry reads them on
 * every call, and setUserID can change the user id at any time.
 */
package com.valrirel.fangyan.core.util.ravenlog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldevel.base.utils.DeviceUtils;
import com.getsentry.raven.Raven;
import com.getsentry.raven.event.Event;
import com.getsentry.raven.event.EventBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Raven 日志上传类
 */

public class RavenLog {

    private static Map<String, Map<String, Object>> sDeviceInfo;
    private static String sTag;
    private static String sHW = "";//硬件唯一标识
    private static boolean sRelease;
    private static String sSdkName;
    private static String sSdkVersion;

    /**
     * Reset to "noLogin" whenever setUserID gets null or empty text.
     */
    private static String sUserID = "noLogin";

    public static void init(Context context, boolean release, String sdkName, String sdkVersion) {
        sSdkName = sdkName;
        sSdkVersion = sdkVersion;
        sRelease = release;
        // The date is fixed at init, so every later event carries that day and not the day it was
        // sent.
        sTag = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        sDeviceInfo = EventBuilderHelper.getContexts(context);
        sHW = DeviceUtils.getHardwareId(context);
    }

    //用户配置信息
    public static void setUserID(String userID) {
        if (TextUtils.isEmpty(userID))
            sUserID = "noLogin";
        else
            sUserID = userID;

    }

    //上传日志
    public static void upLogToSentry(String error, String key, String value) {
        // Each value comes from the static fields, plus the device model and the given error text;
        // release selects the "Release" or "Debug" label.
        final EventBuilder eventBuilder = new EventBuilder()
                .a("time", sTag)
                .a("user_id", sUserID)
                .c(sHW)
                .a(Event.Level.ERROR)
                .b(sRelease ? "Release" : "Debug")
                .h(Build.MODEL)
                .a(error)
                .a("user_id", (Object) sUserID)
                .f(sSdkName)
                .g(sSdkVersion);
        // Before init, sDeviceInfo is null and the key and value are dropped.
        if (sDeviceInfo != null) {
            Map<String, Object> errorType = new HashMap<String, Object>();
            errorType.put(key, value);
            // The shared map is changed in place: each call replaces the "messge context" entry
            // with only this call's key and value.
            sDeviceInfo.put("messge context", errorType);
            eventBuilder.a(sDeviceInfo);
        }
        Raven.b(eventBuilder.a());
    }

}
