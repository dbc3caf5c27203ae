package com.valrirel.fangyan.core.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Adapts android.media.MediaPlayer to IPlayer. Each control call forwards directly to one
 * MediaPlayer, and MediaPlayer's state rules apply unchanged. The player registers itself for the
 * seven MediaPlayer callbacks and relays each to the matching AbsPlayer listener, with itself as
 * the source. release detaches those callbacks before tearing the MediaPlayer down, and finalize
 * also calls release.
 */
public class HwPlayer extends AbsPlayer implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Created once in the constructor and never replaced; once released, MediaPlayer must not be
     * used again.
     */
    private MediaPlayer player;

    public HwPlayer() {
        player = new MediaPlayer();
        // Registers this object for every callback, so platform events reach the AbsPlayer
        // listeners through the methods below.
        changeListener(this, player);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setDataSource(String url) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // The url is stored before the platform call, so getUrl returns it even if setDataSource
        // throws.
        this.url = url;
        player.setDataSource(url);
        // The stream type has to be set before prepare, which this call order keeps.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void prepareAsync() {
        // Returns at once; readiness arrives later through onPrepared and then mPreparedListener.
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
        // MediaPlayer.start continues from the paused position, so resume needs nothing more.
        start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        // Listeners are cleared first, so no callback reaches the relay while the player resets
        // and releases.
        MediaPlayer p = player;
        changeListener(null, p);
        p.reset();
        p.release();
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

    /**
     * Passing null unregisters this object from all seven callback types at once.
     */
    private void changeListener(HwPlayer listener, MediaPlayer mp) {
        mp.setOnBufferingUpdateListener(listener);
        mp.setOnCompletionListener(listener);
        mp.setOnErrorListener(listener);
        mp.setOnInfoListener(listener);
        mp.setOnPreparedListener(listener);
        mp.setOnVideoSizeChangedListener(listener);
        mp.setOnSeekCompleteListener(listener);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The field is read once into a local, so the null check and the call use the same
        // listener.
        OnBufferingUpdateListener l = mBufferingListener;
        if (l != null) {
            l.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        OnCompletionListener l = mComletionListener;
        if (l != null) {
            l.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // With no listener this returns false, and MediaPlayer then reports the error as
        // completion through onCompletion.
        boolean r = false;
        OnErrorListener l = mErrorListener;
        if (l != null) {
            r = l.onError(this, what, extra);
        }
        return r;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The listener's handled flag is returned to MediaPlayer; without a listener it is false.
        boolean r = false;
        OnInfoListener l = mInfoListener;
        if (l != null) {
            r = l.onInfo(this, what, extra);
        }
        return r;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        OnPreparedListener l = mPreparedListener;
        if (l != null) {
            l.onPrepared(this);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        OnVideoSizeChangedListener l = mVideoSizeListener;
        if (l != null) {
            l.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        OnSeekCompleteListener l = mSeekListener;
        if (l != null) {
            l.onSeekComplete(this);
        }
    }

}
