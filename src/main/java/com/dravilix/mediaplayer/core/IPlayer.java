/*
 * Groups empty listener interfaces for player events (prepared, completion, buffering, seek, size,
 * error, info, preview) plus one shared lock object.
 */
package com.dravilix.mediaplayer.core;

public interface IPlayer {

	public static final Object lock = new Object();

    public interface OnPreparedListener {
    }

    public interface OnCompletionListener {
    }

    public interface OnBufferingUpdateListener {
    }

    public interface OnSeekCompleteListener {
    }

    public interface OnVideoSizeChangedListener {
    }

    public interface OnErrorListener {
    }

    public interface OnInfoListener {
    }

    public interface OnCreatePreviewCompleteListener {
    }
}
