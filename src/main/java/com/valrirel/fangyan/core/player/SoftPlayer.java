/*
 * Wraps an NPlayer and holds back start, seek and surface attachment until it has seen both the
 * prepared callback and a video-size callback. Requests made before then are kept in
 * playWhenReady, seekPos and holder, and applyPendingState carries them out when the second of the
 * two callbacks arrives. As an IPlayerListener it passes each callback on to the listeners
 * inherited from AbsPlayer, with itself as the source player.
 */
package com.valrirel.fangyan.core.player;

import android.view.SurfaceHolder;

import com.weldevel.base.utils.Log;

import java.io.IOException;

/**
 * 播放器
 *
 */
public class SoftPlayer extends AbsPlayer implements IPlayerListener {

    private static final String TAG = SoftPlayer.class.getSimpleName();

    private NPlayer player;
    private SurfaceHolder holder;
    /**
     * prepared and sizeKnown are set only by onPrepared and onVideoSizeChanged and cleared only by
     * resetStatus; both must be true before calls go straight to the player.
     */
    private boolean prepared;
    private boolean sizeKnown;
    /**
     * A seekPos of -1 means no seek is pending.
     */
    private boolean playWhenReady;
    private int seekPos;

    @Override
    protected void finalize() {
        release();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
        logState("setDisplay");
        // A null holder is passed through at once so the surface is detached even before the
        // player is ready.
        if (holder == null) {
            player.setDisplay(holder);
        } else {
            if (prepared && sizeKnown) {
                player.setDisplay(holder);
            }
        }
    }

    @Override
    public void setDataSource(String url) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // Clearing the status first means the new source waits for fresh prepared and size
        // callbacks.
        resetStatus();
        logState("setDataSource");
        player.setDataSource(url);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void start() {
        logState("start");
        if (prepared && sizeKnown) {
            player.start();
            playWhenReady = false;
        } else {
            playWhenReady = true;
        }
    }

    @Override
    public void pause() {
        logState("pause");
        if (prepared && sizeKnown) {
            player.pause();
        } else {
            // 尚未就绪，取消就绪后的自动播放
            playWhenReady = false;
        }
    }

    @Override
    public void stop() {
        resetStatus();
        logState("stop");
        player.stop();
    }

    @Override
    public void seekTo(int msec) {
        logState("seekTo");
        if (prepared && sizeKnown) {
            // Clearing seekPos here stops applyPendingState from repeating the seek when the video
            // size changes later.
            player.seekTo(msec);
            seekPos = -1;
        } else {
            seekPos = msec;
        }
    }

    @Override
    public void reset() {
        resetStatus();
        logState("reset");
        player.reset();
    }

    @Override
    public void release() {
        resetStatus();
        logState("release");
        player.release();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    private void resetStatus() {
        prepared = false;
        sizeKnown = false;
        // Auto-play is the default, so after setDataSource playback begins once the player is
        // ready unless pause is called first.
        playWhenReady = true;
        seekPos = -1;
        logState("resetStatus");
    }

    private void applyPendingState(int videoWidth, int videoHeight) {
        // Runs from both onPrepared and onVideoSizeChanged, so whichever arrives second applies
        // the pending state. Example: seekTo(5000) before ready stores 5000; onPrepared sets
        // prepared only; onVideoSizeChanged then starts playback, attaches the holder and seeks to
        // 5000, which resets seekPos to -1.
        if (prepared && sizeKnown) {
            if (playWhenReady) {
                start();
            }
            if (holder != null) {
                player.setDisplay(holder);
            }
            // A pending seek to 0 is not applied, because only positive positions pass this check.
            if (seekPos > 0) {
                seekTo(seekPos);
            }
        }
    }

    private void logState(String tag) {
        Log.v(TAG, "@@@@@@@@ " + this + " " + tag + " @@@@@@@@" +
                " prepared=" + prepared +
                " sizeKnown=" + sizeKnown +
                " play=" + playWhenReady +
                " seekPos=" + seekPos);
    }

    @Override
    public void onProgress(IPlayer player, int percent) {
        if (progressListener != null) {
            progressListener.onProgress(this, percent);
        }
    }

    @Override
    public void onCompletion(IPlayer player) {
        // Completion and error both clear the status, so a later start waits for new prepared and
        // size callbacks.
        resetStatus();
        logState("onCompletion");
        Log.v(TAG, "onCompletion: " + player);
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(IPlayer player, int what, int replyCode) {
        resetStatus();
        logState("onError");
        Log.v(TAG, "onError: " + player + " " + what + " " + replyCode);
        // Reports the error as handled only when an error listener exists and returns true.
        return errorListener != null && errorListener.onError(this, what, replyCode);
    }

    @Override
    public boolean onInfo(IPlayer player, int what, int extra) {
        Log.v(TAG, "onInfo: " + player + " " + what + " " + extra);
        return infoListener != null && infoListener.onInfo(this, what, extra);
    }

    @Override
    public void onPrepared(IPlayer player) {
        prepared = true;
        logState("onPrepared");
        applyPendingState(player.getVideoWidth(), player.getVideoHeight());
        Log.v(TAG, "onPrepared: " + player);
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onVideoSizeChanged(IPlayer player, int videoWidth,
            int videoHeight) {
        sizeKnown = true;
        logState("onVideoSizeChanged");
        applyPendingState(videoWidth, videoHeight);
        Log.v(TAG, "onVideoSizeChanged: " + player + " " +
                videoWidth + " " + videoHeight);
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, videoWidth, videoHeight);
        }
    }

    @Override
    public void onSeekComplete(IPlayer player) {
        Log.v(TAG, "onSeekComplete: " + player);
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }
}
