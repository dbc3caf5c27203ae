/*
 * Plays one live stream through a single IjkMediaPlayer and reconnects after errors. setDataSource
 * accepts only URLs that PlayerFactory.isLive approves, and passes the player the result of
 * UrlHandler.handleLivePullUrl. When the player reports an error and an error listener is set, a
 * reconnect is queued on the Handler 2000 ms later instead of reporting. The reconnect resets the
 * player, reattaches the saved surface, sets the source again and prepares it. setDisplay,
 * setDataSource, start, pause, stop, reset and release each cancel a queued reconnect and zero the
 * retry count. After release the player is null and each method does nothing or returns 0 or
 * false.
 */
package com.valrirel.fangyan.core.player;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.util.UrlHandler;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerSingle extends AbsPlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = IjkPlayerSingle.class.getSimpleName();

    private static final int MSG_REPLAY = 1;

    /**
     * Delay, in milliseconds, between an error or a failed reconnect setup and the next reconnect
     * attempt.
     */
    private static final int REPLAY_INTERVAL = 2000; // ms

    /**
     * With Integer.MAX_VALUE the count check never stops retries in practice. Retries end only
     * when the surface, player or url is missing, or when a control call clears them.
     */
    private static final int MAX_REPLAY_COUNT = Integer.MAX_VALUE;

    private IjkMediaPlayer player;

    private SurfaceHolder surfaceHolder;

    /**
     * A Handler made with no Looper argument is bound to the Looper of the creating thread. replay
     * therefore runs on that thread, and that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPLAY:
                    replay();
                    break;
            }
        }
    };

    /**
     * Incremented by each replay attempt and zeroed only by clearReplay, so it grows across
     * successful reconnects.
     */
    private int replayCount = 0;

    public IjkPlayerSingle() {
        player = new IjkMediaPlayer();
        changeListener(this, player);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        clearReplay();

        // The surface is stored only while a player exists, so a surface passed after release is
        // not kept for replay.
        if (player != null) {
            this.surfaceHolder = sh;
            player.setDisplay(sh);
        }
    }

    @Override
    public void setDataSource(String url) throws IllegalArgumentException, IllegalStateException,
            IOException {
        clearReplay();

        if (url == null || !PlayerFactory.isLive(url)) {
            throw new IllegalArgumentException("illegal url: " + url);
        }

        if (player != null) {
            // The url field keeps the URL as given, and each replay applies handleLivePullUrl to
            // it again.
            this.url = url;
            player.setDataSource(UrlHandler.handleLivePullUrl(url));
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void prepareAsync() {
        if (player != null) {
            player.prepareAsync();
        }
    }

    @Override
    public void start() {
        clearReplay();

        if (player != null) {
            player.start();
        }
    }

    @Override
    public void pause() {
        clearReplay();

        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void stop() {
        clearReplay();

        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void seekTo(int msec) {
        // Seeking does not cancel a queued reconnect.
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public void reset() {
        clearReplay();

        if (player != null) {
            player.reset();
        }
    }

    @Override
    public void release() {
        clearReplay();

        if (player != null) {
            changeListener(null, player);
            player.reset();
            player.release();
            // Clearing the field makes every later call a no-op and makes canReplay return false.
            player = null;
        }
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player == null ? 0 : (int) player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    private void clearReplay() {
        // Removing the message drops a reconnect that has not yet run; a reconnect already in
        // progress is not affected.
        handler.removeMessages(MSG_REPLAY);
        replayCount = 0;
    }

    private boolean replayAsync() {
        return replayAsync(REPLAY_INTERVAL);
    }

    private boolean replayAsync(int delay) {
        // Any pending message is removed before a new one is posted, so at most one reconnect is
        // queued at a time.
        handler.removeMessages(MSG_REPLAY);

        boolean result = canReplay();
        if (result) {
            handler.sendEmptyMessageDelayed(MSG_REPLAY, delay);
        }
        // True only when a reconnect was actually scheduled; onError uses this to decide whether
        // to report.
        return result;
    }

    private boolean replay() {
        // Fields are copied to locals so that each check and use works on one snapshot.
        final SurfaceHolder holder = surfaceHolder;
        final IjkMediaPlayer player = this.player;
        final String url = this.url;

        boolean result = canReplay();
        if (result) {
            try {
                player.reset();
                player.setDisplay(holder);
                player.setDataSource(UrlHandler.handleLivePullUrl(url));
                // Nothing here starts playback; after preparation, only the prepared listener can
                // react.
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // A setup failure queues another attempt, and the count below still rises for this
                // attempt.
                replayAsync(); // 延迟后再重试
            }
            replayCount++;
        }
        return result;
    }

    private boolean canReplay() {
        final SurfaceHolder holder = surfaceHolder;
        final IjkMediaPlayer player = this.player;
        final String url = this.url;
        final int retry = replayCount;

        Log.w(TAG, "replay retry=" + retry + " surface=" + holder + " player=" + player
                + " url=" + url);

        // Requires a surface, a live player and a URL; the retry bound is effectively never
        // reached.
        return holder != null
                && player != null
                && url != null
                && retry < MAX_REPLAY_COUNT;
    }

    private void changeListener(IjkPlayerSingle listener, IjkMediaPlayer player) {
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
        if (mBufferingListener != null) {
            mBufferingListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mComletionListener != null) {
            Log.w(TAG, "onCompletion: mp=" + mp);
            mComletionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        boolean result = false;

        // Reconnecting is tried only when an error listener is set; with none the error is
        // swallowed and false returned.
        if (mErrorListener != null) {
            Log.w(TAG, "onError: mp=" + mp + " err=" + what + " ext=" + extra);

            result = replayAsync(); // 尝试重新连接
            // The error listener hears about the error only when no reconnect could be scheduled.
            if (!result) {
                Log.w(TAG, "replay failed");
                result = mErrorListener.onError(this, what, extra);
            }
        }
        return result;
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
        if (mVideoSizeListener != null)
            mVideoSizeListener.onVideoSizeChanged(this, width, height);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (mSeekListener != null)
            mSeekListener.onSeekComplete(this);
    }
}
