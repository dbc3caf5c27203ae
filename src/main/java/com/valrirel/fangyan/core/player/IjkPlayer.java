/*
 * Adapts ijkplayer's IjkMediaPlayer to AbsPlayer and forwards each player callback to the matching
 * AbsPlayer listener, with this wrapper as the source. A URL containing ".flv" turns on live mode.
 * In live mode a second IjkMediaPlayer gets the URL with an only-audio option while the first gets
 * it with only-video; start, pause, stop and reset reach both, and position and duration come from
 * the audio player. Live completion is reported after two completion callbacks. Live errors reload
 * both sources; a second url-open failure (extra 1) or an IOException during the reload stops and
 * resets both players and forwards the error. Callers go setDataSource, prepareAsync, start.
 */
package com.valrirel.fangyan.core.player;

import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayer extends AbsPlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Created once and never replaced. In non-live mode it is the only player and carries both
     * audio and video.
     */
    private IjkMediaPlayer player;
    /**
     * Null until the first live setDataSource. Each later live setDataSource releases it and makes
     * a new one.
     */
    private IjkMediaPlayer player_audio; //flv直播流时才用到
    /**
     * Set by setDataSource. Decides whether control calls and the position and duration getters
     * use player_audio.
     */
    private boolean live_mode = false; //是否为直播流
    /**
     * Remembered so that onError can give the surface back to the video player before it reloads.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Counts live completion callbacks without checking which player sent them, so two from the
     * same player also end playback.
     */
    private int completed_count = 0;
    /**
     * Set by the first url-open failure (extra 1) in live mode. A later one while it is still set
     * gives up instead of retrying.
     */
    private boolean open_url_retry_flag = false;
    /**
     * Once true, live-mode onCompletion and onError ignore further callbacks. The constructor and
     * each live setDataSource clear it.
     */
    private boolean oncompleted_flag = false;

    public IjkPlayer() {
        oncompleted_flag = false;
        player = new IjkMediaPlayer();
        // Only this player is wired here; player_audio gets its listeners when setDataSource
        // creates it.
        changeListener(this, player);
    }

    @Override
    protected void finalize() throws Throwable {
        // Falls back to release when the garbage collector finalizes this wrapper, so the native
        // players are freed.
        release();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        this.surfaceHolder = sh;
        // Only the video player draws to the surface; the audio player in live mode never gets
        // one.
        player.setDisplay(sh);
    }

    /** The url with one more query option, after "&" when it already has a query. */
    private String withOption(String option) {
        return url + (url.contains("?") ? "&" : "?") + option;
    }

    @Override
    public void setDataSource(String url) throws IllegalArgumentException, IllegalStateException,
            IOException {
        // Any ".flv" substring counts, wherever it sits in the URL, including inside the query.
        if (url.contains(".flv")) { //flv直播流：音频和视频分开加载
            live_mode = true;
        } else {
            live_mode = false;
        }

        // Assigned before the two withOption calls below, which build their URLs from this field.
        this.url = url;
        Log.e("exception", "playerdbg setDataSource start.  oncompleted_flag = " + oncompleted_flag
                + ", live_mode=" + live_mode);

        if (live_mode) {
            // The old audio player is detached before it is released, so its late callbacks cannot
            // reach this wrapper.
            if (player_audio != null) {
                changeListener(null, player_audio);
                player_audio.release();
            }
            player_audio = new IjkMediaPlayer();
            changeListener(this, player_audio);
            // Wires the video player again, because an earlier live teardown in onCompletion or
            // onError detached it with null listeners.
            changeListener(this, player);
            // A new source starts with no completions counted and a live session that is not yet
            // finished.
            completed_count = 0;
            player.setDataSource(withOption("only-video=1")); //通过这种方式只拉取视频流，不拉取音频流
            player_audio.setDataSource(withOption("only-audio=1")); //通过这种方式只拉取音频流，不拉取视频流
            player_audio.setAudioStreamType(AudioManager.STREAM_MUSIC);
            oncompleted_flag = false;

            Log.e("exception", "playerdbg setDataSource end. oncompleted_flag = " + oncompleted_flag);
        } else {
            player.setDataSource(url);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void prepareAsync() {
        // In live mode both players prepare on their own, so the prepared listener is called once
        // for each player.
        player.prepareAsync();
        if (live_mode) {
            player_audio.prepareAsync();
        }
    }

    @Override
    public void start() {
        Log.e("exception", "playerdbg player.start start.........");
        // The video player starts first and the audio player right after; nothing here keeps the
        // two in step.
        player.start();
        Log.e("exception", "playerdbg player.start end.........");

        if (live_mode) {
            Log.e("exception", "playerdbg live player_audio.start start.........");
            player_audio.start();
            Log.e("exception", "playerdbg live player_audio.start end.........");
        }
    }

    @Override
    public void pause() {
        player.pause();
        if (live_mode) {
            player_audio.pause();
        }
    }

    @Override
    public void resume() {
        // Same as start, so in live mode both players restart.
        start();
    }

    @Override
    public void stop() {
        player.stop();
        if (live_mode) {
            player_audio.stop();
        }
    }

    @Override
    public void seekTo(int msec) {
        // Only the video player seeks. In live mode the audio player keeps its position, and
        // getCurrentPosition reads that audio position.
        player.seekTo(msec);
    }

    @Override
    public void reset() {
        player.reset();
        if (live_mode) {
            player_audio.reset();
        }
    }

    @Override
    public void release() {
        // Listeners are detached first so that callbacks raised by reset and release do not reach
        // this wrapper's listeners.
        changeListener(null, player);
        player.reset();
        player.release();
        // The null check is needed because player_audio exists only once a live source has been
        // set.
        if (player_audio != null) {
            changeListener(null, player_audio);
            player_audio.reset();
            player_audio.release();
        }
    }

    @Override
    public int getCurrentPosition() {
        // The long position is cast to int, which only holds values up to Integer.MAX_VALUE ms,
        // about 24.8 days.
        if (live_mode)
            return (int) player_audio.getCurrentPosition(); // 直播时取音频播放器的进度
        else
            return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (live_mode)
            return (int) player_audio.getDuration(); // 直播时取音频播放器的时长
        else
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
     * Passing null detaches all seven callbacks. The parameter shadows the field, so it can wire
     * either player.
     */
    private void changeListener(IjkPlayer listener, IjkMediaPlayer player) {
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
        // In live mode both players report here, so percentages from audio and video arrive
        // interleaved.
        if (mBufferingListener != null)
            mBufferingListener.onBufferingUpdate(this, percent);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Log.e("exception", "playerdbg onCompletion start.oncompleted_flag = "
                + oncompleted_flag + ", audio=" + (mp == player_audio) + ", video=" + (mp == player) + "..........");
        if (live_mode) { //flv直播流
            // After a teardown has set the flag, completions are ignored until the next live
            // setDataSource.
            if(oncompleted_flag == false)
            {
                completed_count++;
                Log.e("exception", "playerdbg onCompletion completed_count = " + completed_count
                        + ", audio=" + (mp == player_audio) + ", video=" + (mp == player));

                // Teardown happens only if a completion listener is set when the second callback
                // arrives; without one, the count keeps growing past 2.
                if ((completed_count == 2) && (mComletionListener != null)) {
                    open_url_retry_flag = false;
                    oncompleted_flag = true;
                    completed_count = 0;
                    // Both players are detached before stop and reset, so the callbacks those
                    // calls raise do not re-enter this method.
                    changeListener(null, player);
                    changeListener(null, player_audio);
                    oncompleted_flag = true;
                    stop();
                    oncompleted_flag = true;
                    reset();
                    oncompleted_flag = true;
                    mComletionListener.onCompletion(this);
                }
            }
        } else {
            if (mComletionListener != null)
                mComletionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.e("exception", "playerdbg onError start. oncompleted_flag = "
                + oncompleted_flag + ", extra = " + extra + ", audio = " + (mp == player_audio)
                + ", video = " + (mp == player) + "..........");
        if (live_mode) { //flv直播流
          // Trace: a first error with extra 1 sets open_url_retry_flag and reloads. A second one
          // with an error listener set tears down and forwards. Any other extra reloads without
          // touching the flag.
          if(oncompleted_flag == false)
            {
                if(extra == 1) //url拉取失败
                {
                    if(open_url_retry_flag == true && mErrorListener != null) { //报两次连不上，才退出
                        Log.e("exception", "playerdbg onError end. open_url_fail (retry 1st end) return onError########");
                        open_url_retry_flag = false;
                        oncompleted_flag = true;

                        changeListener(null, player);
                        changeListener(null, player_audio);
                        oncompleted_flag = true;
                        stop();
                        oncompleted_flag = true;
                        reset();
                        oncompleted_flag = true;
                        // Returns the listener's answer; after this the finished flag makes later
                        // callbacks from either player a no-op.
                        return mErrorListener.onError(this, what, extra);
                    }
                    open_url_retry_flag = true;
                    Log.e("exception", "playerdbg onError open_url_retry_flag = " + open_url_retry_flag);
                }

                Log.e("exception", "playerdbg retry start ......");

                if (surfaceHolder != null) {
                    setDisplay(surfaceHolder);
                    Log.e("exception", "playerdbg onError 2: setDisplay ok ");
                }

                // Both players go back to their idle state so that setDataSource can be called on
                // them again.
                reset();
                Log.e("exception", "playerdbg onError 1: reset ok ");

                try {
                    player.setDataSource(withOption("only-video=1"));
                    Log.e("exception", "playerdbg onError 2: setDataSource video ok");

                    player_audio.setDataSource(withOption("only-audio=1"));
                    Log.e("exception", "playerdbg onError 3: setDataSource audio ok");

                    prepareAsync();
                    Log.e("exception", "playerdbg onError 4: prepareAsync ok ");
                    // Start only if no teardown has marked the session finished meanwhile.
                    if(oncompleted_flag == false)
                    {
                        start();
                    }
                    Log.e("exception", "playerdbg onError 5: start ok ");
                } catch (IOException e) {
                    // With no error listener the IOException is dropped and the method falls
                    // through to return false.
                    if (mErrorListener != null) {
                        Log.e("exception", "playerdbg  onError end. retry return onError");
                        open_url_retry_flag = false;
                        oncompleted_flag = true;
                        changeListener(null, player);
                        changeListener(null, player_audio);
                        oncompleted_flag = true;
                        stop();
                        oncompleted_flag = true;
                        reset();
                        oncompleted_flag = true;
                        return mErrorListener.onError(this, what, extra);
                    }
                }

                Log.e("exception", "playerdbg onError end. extra = " + extra + ", audio = " + (mp == player_audio)
                        + ", video = " + (mp == player) + "..........");
            }
            // Each live path that does not tear down returns false, whether it retried or was
            // ignored.
            return false;
        } else {
            if (mErrorListener != null)
                return mErrorListener.onError(this, what, extra);
            else
                return false;
        }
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
