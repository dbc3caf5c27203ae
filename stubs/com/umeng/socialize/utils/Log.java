// Stand-in for the Umeng share SDK (not on Maven Central): its log helper, handing on to
// android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
