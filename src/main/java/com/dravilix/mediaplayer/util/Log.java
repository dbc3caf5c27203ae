package com.dravilix.mediaplayer.util;

/**
 * The player library's log: every line goes to the Android log under the given tag, or under
 * "dravilix" when no tag is given.
 */
public class Log {

	private static final String TAG = "dravilix";

	public static void d(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}
}
