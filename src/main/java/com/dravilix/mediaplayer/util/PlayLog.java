package com.dravilix.mediaplayer.util;

/**
 * Play log: lines about the native player, plus the last closed player and the last close error,
 * kept for a later report.
 */
public class PlayLog {

	private static final String TAG = "PlayLog";

	public static String closedPlayer;
	public static String closeError;

	public static void log(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}
}
