// Stand-in for the Alibaba feedback SDK (not on Maven Central). There is no feedback service, so
// the feedback screen does not open. mContext is the application's context, as after the SDK's
// set-up.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.util.Log;

public class FeedbackAPI {
    public static Context mContext = currentApplication();

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static void openFeedbackActivity() {
        Log.d("FeedbackAPI", "no feedback service: feedback screen not opened");
    }
}
