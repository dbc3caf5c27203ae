// Stand-in for the Umeng analytics SDK (not on Maven Central). There is no analytics server:
// pages, sessions and events are written to the log (tag "MobclickAgent") only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean activityDurationTrack = true;

    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start: " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end: " + page);
    }

    public static void onResume(Context context) {
        // Off here skips resume and pause entirely; in the Umeng SDK it stops only automatic
        // activity pages, and sessions are still counted.
        if (activityDurationTrack) {
            Log.d(TAG, "resume: " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            Log.d(TAG, "pause: " + context.getClass().getSimpleName());
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        Log.d(TAG, "event " + eventId + " " + attributes + " = " + value);
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "kill process");
    }
}
