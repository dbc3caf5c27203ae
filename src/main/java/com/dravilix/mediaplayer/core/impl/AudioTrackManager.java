/*
 * Declares a class whose only member is a static log tag string.
 */
package com.dravilix.mediaplayer.core.impl;

public class AudioTrackManager {
	private static String TAG = "AudioTrackManager";
}
