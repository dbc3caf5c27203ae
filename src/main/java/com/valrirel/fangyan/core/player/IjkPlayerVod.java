/*
 * Thin adapter for non-live playback: each AbsPlayer call goes straight to one IjkMediaPlayer made
 * in the constructor, and each player callback is re-sent, with this wrapper as the source, to the
 * matching AbsPlayer listener when one is set.
 */
package com.valrirel.fangyan.core.player;

import android.media.AudioManager;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerVod extends AbsPlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Created once in the constructor and never replaced or set to null, so there are no null
     * checks.
     */
    private IjkMediaPlayer player;

    public IjkPlayerVod() {
        player = new IjkMediaPlayer();
        changeListener(this, player);
    }

    @Override
    protected void finalize() throws Throwable {
        // Falls back to release when the garbage collector finalizes this wrapper.
        release();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setDataSource(String url) throws IllegalArgumentException, IllegalStateException,
            IOException {
        // The URL is passed straight through and the url field is never assigned.
        player.setDataSource(url);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void resume() {
        // Resuming is just start on the underlying player.
        start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        // Listeners are detached before reset and release so callbacks from teardown do not reach
        // this wrapper's listeners.
        changeListener(null, player);
        player.reset();
        player.release();
    }

    @Override
    public int getCurrentPosition() {
        // The long position is cast to int, which only holds values up to Integer.MAX_VALUE ms,
        // about 24.8 days.
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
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

    /**
     * Passing null detaches all seven callbacks; the parameter shadows the field.
     */
    private void changeListener(IjkPlayerVod listener, IjkMediaPlayer player) {
        player.setOnBufferingUpdateListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        player.setOnInfoListener(listener);
        player.setOnPreparedListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnSeekCompleteListener(listener);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mBufferingListener != null)
            mBufferingListener.onBufferingUpdate(this, percent);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mComletionListener != null)
            mComletionListener.onCompletion(this);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // The listener's result is returned as is; with no listener the error is reported as
        // unhandled.
        if (mErrorListener != null)
            return mErrorListener.onError(this, what, extra);
        else
            return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mInfoListener != null)
            return mInfoListener.onInfo(this, what, extra);
        else
            return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (mPreparedListener != null)
            mPreparedListener.onPrepared(this);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num,
            int sar_den) {
        // The sample aspect ratio values sar_num and sar_den are dropped; only width and height go
        // on.
        if (mVideoSizeListener != null)
            mVideoSizeListener.onVideoSizeChanged(this, width, height);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (mSeekListener != null)
            mSeekListener.onSeekComplete(this);
    }
}
