/*
 * Embeds a video surface that plays either a URI through an AbsPlayer or a live stream through
 * ZegoKitWrapper, chosen by getVideoModel(). For the player path, public calls such as
 * setVideoURI, start, pause, seekTo and stop only queue messages on a handler bound to one static
 * background thread, where the player is opened, driven and polled. Results flow back through
 * setCurrState, which records the state under a lock and posts controller and monitor updates to
 * mMainHandler. Player callbacks are filtered to the current mPlayer and forwarded to caller
 * listeners and a BufferingChecker. For the stream path, setVideoDataAndPlay logs in,
 * onLoginChannel starts the stream, and the other ZegoLiveCallback methods report state and
 * buffering straight to mVideoMonitor without touching mCurrentState.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.core.player.AbsPlayer;
import com.valrirel.fangyan.core.player.BufferingChecker;
import com.valrirel.fangyan.core.player.BufferingCheckerFactory;
import com.valrirel.fangyan.core.player.PlayerFactory;
import com.valrirel.fangyan.core.shooting.zego.ZegoKitWrapper;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.data.ZegoPlayerInfo;
import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;

import java.io.IOException;
import java.util.HashMap;

public class VideoView extends AbsVideoView implements MediaController.MediaPlayerControl, ZegoLiveCallback {
    private static final String TAG = VideoView.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Message codes handled by mEventHandler on the video thread; each public control method maps
     * to one of them.
     */
    private static final int MSG_SET_URI = 1;
    private static final int MSG_STOP_PLAYBACK = 2;
    private static final int MSG_START = 3;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_SEEK = 5;
    private static final int MSG_UPDATE_POSITION = 0x1001;
    private static final int MSG_FETCH_DURATION = 0x1002;
    /**
     * One thread for the whole process, shared by every VideoView instance, so a blocking step in
     * one view, such as the sleep in stopPlayback, delays the queued work of all views.
     */
    private static HandlerThread videoThread = new HandlerThread("VideoThread");
    /**
     * Set and cleared inside synchronized methods but read without a lock in onMeasure and the
     * stream callbacks; volatile makes those writes visible to the readers.
     */
    private volatile ZegoKitWrapper mKitWrapper;
    /**
     * Non-null from the first setVideoDataAndPlay until releaseZego; while it is set, further
     * setVideoDataAndPlay calls do nothing.
     */
    private ZegoPlayerInfo mPlayerInfo;
    /**
     * Set once in init from the creation time in milliseconds and passed to every stream login of
     * this view.
     */
    private String mSessionId;

    static {
        // Started when the class is loaded, so its looper exists before any instance builds
        // mEventHandler.
        videoThread.start();
    }

    /**
     * Each instance has its own handler on the shared looper, so removeCallbacksAndMessages(null)
     * in one view clears only that view's queued work.
     */
    private Handler mEventHandler = new Handler(videoThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_URI:
                    setVideoURI_((Uri) msg.obj);
                    break;

                case MSG_STOP_PLAYBACK:
                    // msg.obj is the Boolean passed by postStopPlayback; true also releases the
                    // player.
                    stopPlayback((Boolean) msg.obj);
                    break;

                case MSG_START:
                    startPlayback();
                    break;

                case MSG_PAUSE:
                    pausePlayback();
                    break;

                case MSG_SEEK:
                    // arg1 carries the target position in milliseconds set by seekTo.
                    seekPlayback(msg.arg1);
                    break;

                case MSG_UPDATE_POSITION:
                    // Re-queues itself every 100 ms until setCurrState removes the message on the
                    // next transition.
                    updatePosition(true);
                    break;

                case MSG_FETCH_DURATION:
                    fetchDuration();
                    break;

                default:
                    Log.w(TAG, "unknown action: " + msg.what);
                    break;
            }
        }

    };
    /**
     * Quality value that updateQuality counts as poor when it comes with a low frame rate.
     */
    private int mQualityIndex = 3;
    /**
     * Bound to the looper of the thread that constructs the view; all controller and monitor
     * updates are posted here.
     */
    private Handler mMainHandler = new Handler();

    /**
     * Caller-supplied listeners; the internal listeners below forward to them only for events from
     * the current mPlayer.
     */
    private AbsPlayer.OnPreparedListener mOnPreparedListener = null;
    private AbsPlayer.OnErrorListener mOnErrorListener = null;
    private AbsPlayer.OnInfoListener mOnInfoListener = null;
    private AbsPlayer.OnCompletionListener mOnCompletionListener = null;
    private AbsPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;


    private AbsPlayer mPlayer = null;
    private BufferingChecker mBufferingChecker = null;
    private MediaController mMediaController = null;
    /**
     * True after stopPlayback and until an open succeeds; while true, onInfo2 does not forward
     * info events to mOnInfoListener.
     */
    private boolean mIdle = true;
    /**
     * Read by onPrepared2 to choose between starting and pausing once preparation ends; start sets
     * it true and pause sets it false while preparing.
     */
    private boolean mPlayWhenReady = true;

    /**
     * Guards mCurrentState, which is written from the video thread and from callers of
     * setVideoUriDelayed and read from any thread.
     */
    private Object mStateLock = new Object();
    private int mCurrentState = STATE_IDLE;
    /**
     * canPause and the two seek checks read these under this lock; setCapabilities is the only
     * writer.
     */
    private Object mCapabilityLock = new Object();
    private boolean mCanPause;
    private boolean mCanSeekBackward;
    private boolean mCanSeekForward;

    /**
     * Last URI requested by a caller; stop and release clear it, so getUri then returns the empty
     * string.
     */
    private Uri mVideoUri = null;
    /**
     * URI the player was last opened with; startPlayback uses it to reopen after an error, and
     * stopPlayback clears it.
     */
    private Uri mTargetUri = null;
    private int mDuration = 0;
    private int mCurrentPosition = 0;
    /**
     * Current surface size from surfaceChanged, or -1 while no surface exists; setDisplay and
     * handleVideoSize compare it with the video size.
     */
    private int mSurfaceWidth = -1;
    private int mSurfaceHeight = -1;
    /**
     * Together with mQualityCounter, tracks runs of poor quality reports in updateQuality.
     */
    private boolean mQualityGoodFlag = true;

    private int mQualityCounter = 0;


    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void setVisibility(int visibility) {
        // Exceptions thrown by the base class while changing visibility are printed and swallowed
        // instead of reaching the caller.
        try {
            super.setVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AbsPlayer.OnPreparedListener mPreparedListener = new AbsPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(AbsPlayer mp) {
            Log.d(TAG, "media player prepared !");
            // Events from a player that has since been replaced are dropped, so a late callback
            // cannot change the state of the current playback.
            if (mp == mPlayer) {
                onPrepared2(mp);
            }
        }
    };

    private AbsPlayer.OnErrorListener mErrorListener = new AbsPlayer.OnErrorListener() {
        @Override
        public boolean onError(AbsPlayer mp, int what, int extra) {
            Log.d(TAG, "media player error ! -- " + what + " " + extra);

            // Returns true only when the error came from the current player and was handled.
            boolean ret = false;
            if (mp == mPlayer) {
                onError2(mp, what, extra);
                ret = true;
            }

            return ret;
        }
    };

    private AbsPlayer.OnInfoListener mInfoListener = new AbsPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(AbsPlayer mp, int what, int extra) {
            Log.d(TAG, "media player info ! -- " + what + " " + extra);
            boolean ret = false;
            if (mp == mPlayer) {
                onInfo2(mp, what, extra);
                ret = true;
            }
            return ret;
        }
    };

    private AbsPlayer.OnCompletionListener mCompletionListener = new AbsPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(AbsPlayer mp) {
            Log.d(TAG, "media player completion !");
            if (mp == mPlayer) {
                onCompletion2(mp);
            }
        }
    };

    private AbsPlayer.OnVideoSizeChangedListener mVideoSizeListener = new AbsPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(AbsPlayer mp, int width, int height) {
            Log.v(TAG, "video size change : " + width + " " + height);

            if (mp == mPlayer) {
                handleVideoSize(mp, width, height);
            }
        }
    };

    private AbsPlayer.OnBufferingUpdateListener mBufferingListener = new AbsPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(AbsPlayer mp, int percent) {
            if (mp == mPlayer) {
                handleBufferingUpdate(mp, percent);
            }
        }
    };

    /**
     * Toggles the controller during playback and returns false, so the touch is never consumed
     * here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMediaController != null && isPlaying()) {
            toggleMediaController();
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (mMediaController != null && isPlaying()) {
            toggleMediaController();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (mMediaController == null) {
            ret = super.onKeyDown(keyCode, event);
        } else {
            // With a controller attached, back, volume, menu and call keys skip the media handling
            // below and go straight to the base class.
            boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                    keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_MENU &&
                    keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL;
            if (isKeyCodeSupported) {
                // Headset hook and play/pause toggle playback and return true without calling the
                // base class.
                if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                    return ret;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && isPlaying()) {
                    pause();
                } else {
                    toggleMediaController();
                }
            }

            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the AUTO_FIT ratio computes a custom size; every other ratio relies on the layout
        // parameters set by changeRatio and the base measurement.
        if (getCurrRatio() == AUTO_FIT) {

            if (getVideoModel() == VIDEO_MODEL_IJK) {

                // Without a known video size these default sizes are used unchanged.
                int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
                int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
                if ((mVideoWidth > 0) && (mVideoHeight > 0)) {

                    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
                    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
                    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

                    // With both sides exact, a landscape box fills (one side may exceed the box)
                    // and a portrait box fits. Example: box 1080x1920, video 1280x720 takes the
                    // portrait path; 1280*1920 > 720*1080, so height = 1080*720/1280 = 607, giving
                    // 1080x607.
                    if (widthSpecMode == MeasureSpec.EXACTLY &&
                            heightSpecMode == MeasureSpec.EXACTLY) {
                        width = widthSpecSize;
                        height = heightSpecSize;

                        // Landscape example: box 1920x1000, video 1280x720 gives 1280*1000 <
                        // 720*1920, so height = 1920*720/1280 = 1080, taller than the box.
                        if (width > height) {
                            if (mVideoWidth * height > mVideoHeight * width)
                                width = height * mVideoWidth / mVideoHeight;
                            else if (mVideoWidth * height < mVideoHeight * width) {
                                height = width * mVideoHeight / mVideoWidth;
                            }
                        } else {
                            if (mVideoWidth * height < mVideoHeight * width)
                                width = height * mVideoWidth / mVideoHeight;
                            else if (mVideoWidth * height > mVideoHeight * width) {
                                height = width * mVideoHeight / mVideoWidth;
                            }
                        }
                    } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                        width = widthSpecSize;
                        height = width * mVideoHeight / mVideoWidth;
                        if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                            height = heightSpecSize;
                        }
                    } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                        height = heightSpecSize;
                        width = height * mVideoWidth / mVideoHeight;
                        if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                            width = widthSpecSize;
                        }
                    } else {
                        width = mVideoWidth;
                        height = mVideoHeight;
                        if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                            height = heightSpecSize;
                            width = height * mVideoWidth / mVideoHeight;
                        }
                        if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                            width = widthSpecSize;
                            height = width * mVideoHeight / mVideoWidth;
                        }
                    }
                }

                setMeasuredDimension(width, height);
                return;
            } else {
                // Stream mode: the size only chooses the Zego view mode, fill for a wide view and
                // fit otherwise, and the base class still measures.
                int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
                int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
                Log.e("onMeasure", "onMeasure:  " + width + "  " + height);
                // No wrapper exists before setVideoDataAndPlay or after release, so there is
                // nothing to configure.
                if (mKitWrapper == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                ZegoKitWrapper wrapper = mKitWrapper;
                if (wrapper != null) {
                    if (width > height) {
                        wrapper.setPreview(ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);
                    } else {
                        wrapper.setPreview(ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFit);
                    }
                }
            }

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Uses a push-buffer RGBA_8888 surface and registers mSurfaceCallback, which attaches the
     * player's display as the surface changes.
     */
    private void init(Context context) {
        mSessionId = "" + System.currentTimeMillis();
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().addCallback(mSurfaceCallback);

        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Hides any previous controller first, then binds the new one to this view, anchored to the
     * parent view when there is one.
     */
    public void setMediaController(MediaController controller) {
        setControllerVisible(true, 0);
        mMediaController = controller;
        attachMediaController();
    }

    public void setVideoURI(Uri uri) {
        setVideoUriDelayed(uri, 0);
    }

    /**
     * Records the URI and state at once on the calling thread, then drops every queued action of
     * this view, including pending start, pause, seek and position polls, before queuing the open
     * after delay milliseconds.
     */
    public void setVideoUriDelayed(Uri uri, int delay) {

        Log.i(TAG, "set video uri: " + uri);

        mVideoUri = uri;
        setCurrState(STATE_SET_URI);

        mEventHandler.removeCallbacksAndMessages(null);
        mEventHandler.sendMessageDelayed(mEventHandler.obtainMessage(MSG_SET_URI, uri), delay);
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

            Log.v(TAG, "surface change, Wxh=" + w + "x" + h + " f=" + format);

            // Records the size, then tries to attach the display; setDisplay attaches only when
            // this size equals the video size.
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            setDisplay(mPlayer, holder, w, h);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.v(TAG, "surface create, holder = " + holder);

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.v(TAG, "surface destroy, holder = " + holder);

            // Marks the surface as gone and detaches the display from the player before the
            // surface disappears.
            mSurfaceWidth = -1;
            mSurfaceHeight = -1;
            setDisplay(mPlayer, null, -1, -1);
        }
    };

    /**
     * Player mode keeps the player object for reuse (stop and reset only); stream mode stops the
     * stream but keeps the wrapper.
     */
    public void stop() {

        if (getVideoModel() == VIDEO_MODEL_IJK) {
            postStopPlayback(false);
        } else {
            releaseZego(false);
        }
    }

    /**
     * Also drops the monitor and pending main-thread posts, then frees the player or forgets the
     * wrapper, so a later setVideoDataAndPlay fetches it again.
     */
    public void release() {
        mVideoMonitor = null;
        if (getVideoModel() == VIDEO_MODEL_IJK) {
            Log.e(TAG, "release true ijk");
            mMainHandler.removeCallbacksAndMessages(null);
            postStopPlayback(true);
        } else {
            Log.e(TAG, "release true zego");
            releaseZego(true);
        }
    }

    /**
     * Clears the requested URI and all queued actions of this view so the stop runs next on the
     * video thread.
     */
    private void postStopPlayback(boolean release) {

        mVideoUri = null;

        mEventHandler.removeCallbacksAndMessages(null);
        mEventHandler.sendMessageDelayed(
                mEventHandler.obtainMessage(MSG_STOP_PLAYBACK, release), 0);
    }

    /**
     * Player mode returns the requested URI or an empty string; stream mode returns the current
     * stream id.
     */
    public String getUri() {

        if (getVideoModel() == VIDEO_MODEL_IJK) {
            return mVideoUri == null ? "" : mVideoUri.toString();
        } else {
            return getStreamID();
        }
    }

    @Override
    public void start() {

        // Runs startPlayback on the video thread; repeated calls are queued in order rather than
        // merged.
        mEventHandler.sendEmptyMessageDelayed(MSG_START, 0);
    }

    @Override
    public void pause() {

        mEventHandler.sendEmptyMessageDelayed(MSG_PAUSE, 0);
    }

    @Override
    public void seekTo(int msec) {

        // Seeks are debounced: a new request drops the pending one, so of seekTo(1000) followed 50
        // ms later by seekTo(2000) only 2000 is applied, 100 ms after the last call.
        mEventHandler.removeMessages(MSG_SEEK);
        mEventHandler.sendMessageDelayed(
                mEventHandler.obtainMessage(MSG_SEEK, msec, 0), 100);
    }

    @Override
    public int getDuration() {

        // Value cached by fetchDuration and updateDurationAndPosition on the video thread; 0 after
        // a stop.
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {

        // Value cached by the 100 ms poll and by seeks, not a direct player query.
        return mCurrentPosition;
    }

    @Override
    public boolean isPlaying() {

        // Copied to a local so a release on the video thread cannot null it between the check and
        // the call.
        AbsPlayer mp = mPlayer;
        return isInPlaybackState() && mp != null && mp.isPlaying();
    }

    public boolean isPaused() {

        return getCurrState() == STATE_PAUSED;
    }

    @Override
    public int getBufferPercentage() {

        return 0;
    }

    @Override
    public boolean canPause() {

        synchronized (mCapabilityLock) {
            return mCanPause;
        }
    }

    @Override
    public boolean canSeekBackward() {

        synchronized (mCapabilityLock) {
            return mCanSeekBackward;
        }
    }

    @Override
    public boolean canSeekForward() {

        synchronized (mCapabilityLock) {
            return mCanSeekForward;
        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Precondition: mMediaController is non-null.
     */
    private void attachMediaController() {

        mMediaController.setMediaPlayer(this);
        View anchorView = getParent() instanceof View ? (View) getParent() : this;
        mMediaController.setAnchorView(anchorView);
        mMediaController.setEnabled(true);
    }

    /**
     * A showing controller is hidden; otherwise it is shown only in states numerically from
     * STATE_PREPARED to STATE_PAUSED.
     */
    private void toggleMediaController() {

        if (mMediaController.isShowing() && (getCurrState() != STATE_PLAYING || getCurrState() != STATE_PAUSED)) {
            setControllerVisible(true, 0);
        } else {

            if ((getCurrState() >= STATE_PREPARED) && (getCurrState() <= STATE_PAUSED)) {
                setControllerVisible(false, 0);
            }
        }
    }

    /**
     * Passing true calls hide() and false calls show(), so at each call site the flag means hide.
     */
    private void setControllerVisible(boolean visible, int timeout) {

        if (mMediaController != null) {
            if (visible) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
    }

    /**
     * Runs on the video thread: stops the current playback without releasing the player, then
     * opens the new URI on that same player.
     */
    private void setVideoURI_(Uri uri) {

        try {
            stopPlayback(false);
            openPlayer(uri);
            mIdle = false;
            return;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        //still errors
        onError2(mPlayer, -1, -1);
    }

    /**
     * Resets cached playback data and returns to idle; with releasePlayer false the player
     * survives for the next openPlayer, with true it is released and openPlayer creates a new one.
     */
    protected void stopPlayback(boolean releasePlayer) {

        Log.v(TAG, "@@@@@@@@@@@@@@ stopPlayback_: " + releasePlayer);

        mTargetUri = null;
        mIdle = true;
        mDuration = 0;
        mCurrentPosition = 0;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();

            if (releasePlayer) {
                mPlayer.release();
                mPlayer = null;
            }
        }

        // The checker is finished and discarded on every stop; openPlayer creates a fresh one
        // bound to the player.
        if (mBufferingChecker != null) {
            mBufferingChecker.onFinish(false);
            mBufferingChecker.release();
            mBufferingChecker = null;
        }

        setCurrState(STATE_IDLE);
        setCapabilities(false, false, false);
        // Blocks the shared video thread for 200 ms, so any queued action of any view waits that
        // long.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void startPlayback() {

        Log.v(TAG, "@@@@@@@@@@@@@@ start_");

        // Acts only when a player exists; a start before the first open is ignored.
        AbsPlayer mp = mPlayer;
        try {
            if (mp != null) {
                int state = getCurrState();
                if (state == STATE_PAUSED || state == STATE_PREPARED) {
                    mPlayer.start();
                    setCurrState(STATE_PLAYING);
                } else if (state == STATE_PREPARING) {
                    // While preparing, the decision is deferred to onPrepared2.
                    mPlayWhenReady = true;
                } else if ((state == STATE_IDLE || state == STATE_ERROR) &&
                        mTargetUri != null && !mEventHandler.hasMessages(MSG_SET_URI)) {
                    // Reached after an error, when mTargetUri still holds the last address and no
                    // open is queued; this reopens it through the queue. After a stop mTargetUri
                    // is null, so start then does nothing.
                    setVideoURI(mTargetUri);
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            onError2(mPlayer, -1, -1);
        }
    }

    private void pausePlayback() {

        Log.v(TAG, "@@@@@@@@@@@@@@ pause_");

        if (mPlayer != null) {
            try {
                int state = getCurrState();
                // Pausing also works in PREPARED; in PREPARING the pause is recorded so
                // onPrepared2 pauses instead of starting.
                if (state == STATE_PLAYING || state == STATE_PREPARED) {
                    mPlayer.pause();
                    setCurrState(STATE_PAUSED);
                } else if (state == STATE_PREPARING) {
                    mPlayWhenReady = false;
                }
            } catch (IllegalStateException ex) {
                onError2(mPlayer, -1, -1);
            }
        }
    }

    private void seekPlayback(int msec) {

        Log.v(TAG, "@@@@@@@@@@@@@@ seek_: " + msec);

        if (mPlayer != null) {
            try {
                // The cached position changes at once, so getCurrentPosition reflects the seek
                // before the next poll.
                mPlayer.seekTo(msec);
                mCurrentPosition = msec;
            } catch (IllegalStateException ex) {
                onError2(mPlayer, -1, -1);
            }
        }
    }

    /**
     * Any exception from player setup propagates to setVideoURI_, which reports it through
     * onError2.
     */
    protected void openPlayer(Uri uri)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {

        Log.v(TAG, "@@@@@@@@@@@@@@ startPlayer_: " + uri + " " + mPlayer);

        // Set before validation, so setup failures after this point still leave the address for
        // startPlayback to retry.
        mTargetUri = uri;
        setCurrState(STATE_PREPARING);

        // Null or empty addresses end in STATE_ERROR without throwing, and no player is touched.
        if (uri == null) {
            Log.e(TAG, "play url is null.");
            mTargetUri = null;
            setCurrState(STATE_ERROR);
            return;
        }

        String value = uri.toString();
        if (value.equals("")) {
            Log.e(TAG, "play url is empty.");
            mTargetUri = null;
            setCurrState(STATE_ERROR);
            return;
        }

        // The player is created from the first address and reused for later ones until
        // stopPlayback(true) releases it.
        AbsPlayer player = mPlayer;
        if (player == null) {
            Log.i(TAG, "create new player");
            player = PlayerFactory.getPlayer(getContext(), value);
            mPlayer = player;
        }

        if (mBufferingChecker == null) {
            Log.i(TAG, "create new buffering checker");
            mBufferingChecker = BufferingCheckerFactory.getChecker(getContext(), true, value, player);
            mBufferingChecker.setBufferingMonitor(mVideoMonitor);
        }

        // Listeners are registered on every open; preparation then starts asynchronously and
        // mPreparedListener continues it through onPrepared2.
        player.setOnPreparedListener(mPreparedListener);
        player.setOnErrorListener(mErrorListener);
        player.setOnInfoListener(mInfoListener);
        player.setOnBufferingUpdateListener(mBufferingListener);
        player.setOnCompletionListener(mCompletionListener);
        player.setOnVideoSizeChangedListener(mVideoSizeListener);
        player.setDataSource(value);
        player.prepareAsync();
        mBufferingChecker.onBegin();
    }

    /**
     * Negative player positions are clamped to 0; with more true the poll repeats every 100 ms.
     */
    private void updatePosition(boolean more) {

        if (mPlayer != null) {
            mCurrentPosition = mPlayer.getCurrentPosition();
            if (mCurrentPosition < 0) {
                mCurrentPosition = 0;
            }

            notifyPosition(mDuration, mCurrentPosition);
            if (more) {
                mEventHandler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION, 100);
            }
        }
    }

    /**
     * Used on completion: when the duration is known (>= 0) the position is set to it so progress
     * shows the end; otherwise the player's own position is used.
     */
    private void updateDurationAndPosition() {

        if (mPlayer != null) {
            mDuration = mPlayer.getDuration();
            if (mDuration >= 0) {
                mCurrentPosition = mDuration;
            } else {
                mCurrentPosition = mPlayer.getCurrentPosition();
            }
            notifyPosition(mDuration, mCurrentPosition);
        }
    }

    private void fetchDuration() {

        if (mPlayer != null) {
            mDuration = mPlayer.getDuration();
            if (mDuration == 0) {
            }
        }
    }

    /**
     * Attaches the surface only when its size equals the video size, e.g. a 1280x720 video on a
     * 1080x1920 surface stays detached until handleVideoSize sets the holder to 1280x720 and
     * surfaceChanged calls back with that size. A null holder detaches; exceptions are printed and
     * ignored.
     */
    private void setDisplay(AbsPlayer mp, SurfaceHolder holder, int width, int height) {

        try {
            Log.v(TAG, "set display: player=" + mp + " holder=" + holder + " sw=" + width + " sh=" + height);

            if (holder != null) {
                Log.v(TAG, "set display: surface=" + holder.getSurface() + " creating=" + holder.isCreating());
            }

            if (mp != null) {
                if (holder == null) {
                    mp.setDisplay(null);
                } else {
                    int vw = mp.getVideoWidth();
                    int vh = mp.getVideoHeight();

                    if (vw == width && vh == height) {
                        mp.setDisplay(holder);
                        // Re-applies the current ratio now that the display is attached.
                        changeRatio(mRatio);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPreparedListener(AbsPlayer.OnPreparedListener l) {

        mOnPreparedListener = l;
    }

    public void setOnErrorListener(AbsPlayer.OnErrorListener l) {

        mOnErrorListener = l;
    }

    public void setOnInfoListener(AbsPlayer.OnInfoListener l) {

        mOnInfoListener = l;
    }

    public void setOnCompletionListener(AbsPlayer.OnCompletionListener l) {

        mOnCompletionListener = l;
    }

    public void setOnBufferingListener(AbsPlayer.OnBufferingUpdateListener l) {

        mOnBufferingUpdateListener = l;
    }

    /**
     * True once a player exists and the state is neither error nor idle.
     */
    public boolean isInPlaybackState() {

        return (mPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE);
    }

    /**
     * Computes layout parameters for the chosen ratio in player mode; stream mode only records the
     * ratio.
     */
    @Override
    public void changeRatio(int ratio) {

        mRatio = ratio;

        if (getVideoModel() == VIDEO_MODEL_ZEGO) {
            return;
        }

        // AUTO_FIT leaves sizing to onMeasure, so the parameters just match the parent.
        if (mRatio == AUTO_FIT) {
            ViewGroup.LayoutParams para = getLayoutParams();
            para.width = ViewGroup.LayoutParams.MATCH_PARENT;
            para.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(para);
            return;
        }

        int vw, vh;
        AbsPlayer player = mPlayer;
        if (player == null) {
            return;
        }

        try {
            vw = player.getVideoWidth();
            vh = player.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        int sw = getWidth();
        int sh = getHeight();

        Log.d(TAG, "changeSurfaceSize: ratio=" + ratio + " " + vw + "x" + vh + "  " + sw + "x" + sh);

        // Needs a known video size and a laid-out view; otherwise the parameters stay as they are.
        if (vw <= 0 || vh <= 0 || sw <= 0 || sh <= 0) {
            return;
        }

        // tw and th start as the view size; rw and rh, when set, give an aspect the target is then
        // shrunk to.
        int tw, th, rw, rh;
        tw = sw;
        th = sh;
        rw = rh = -1;

        switch (mRatio) {
            case SURFACE_FILL: {
                break;
            }
            case SURFACE_NONE: {
                rw = vw;
                rh = vh;
                break;
            }
            case SURFACE_ORIG: {
                tw = vw;
                th = vh;
                break;
            }
            case SURFACE_4_3: {
                rw = 4;
                rh = 3;
                break;
            }
            case SURFACE_16_9: {
                rw = 16;
                rh = 9;
                break;
            }
            case SURFACE_16_10: {
                rw = 16;
                rh = 10;
                break;
            }
            case SURFACE_FILL_WIDTH: {
                th = vh * sw / vw;
                break;
            }
            case SURFACE_FILL_HEIGHT: {
                tw = vw * sh / vh;
                break;
            }
            // Covers the view while keeping the video aspect. Example: view 1080x1920, video
            // 1280x720: 0.5625 <= 1.78, so tw = 1280*1920/720 = 3413 and th stays 1920.
            case SURFACE_FILL_ALL: {
                double rt = (double) sw / sh;
                double rv = (double) vw / vh;
                if (rt > rv) {
                    th = vh * sw / vw;
                } else {
                    tw = vw * sh / vh;
                }
                break;
            }
            default: {
                return;
            }
        }

        // Fits tw x th to the rw:rh aspect by shrinking one side. Example with SURFACE_16_9 on a
        // 1080x1920 view: 0.5625 < 1.78, so th = 1080*9/16 = 607, giving 1080x607.
        if (rw > 0 && rh > 0) {
            double rt = (double) tw / th;
            double rv = (double) rw / rh;
            if (rt > rv) {
                tw = th * rw / rh;
            } else {
                th = tw * rh / rw;
            }
        }

        Log.d(TAG, "changeSurfaceParams: " + tw + "x" + th);

        ViewGroup.LayoutParams para = getLayoutParams();
        para.width = tw;
        para.height = th;
        setLayoutParams(para);

        invalidate();
    }

    /**
     * Read under mStateLock so callers on any thread see the latest value.
     */
    public int getCurrState() {
        synchronized (mStateLock) {
            return mCurrentState;
        }
    }

    /**
     * Every transition stops the position poll; prepared and playing restart it after refreshing
     * the duration, and complete pushes a final position. The controller and monitor update is
     * then posted to the main thread.
     */
    private void setCurrState(int state) {
        synchronized (mStateLock) {
            mCurrentState = state;
        }
        mEventHandler.removeMessages(MSG_UPDATE_POSITION);
        if (state == STATE_PREPARED || state == STATE_PLAYING) {
            fetchDuration();
            updatePosition(true);
        } else if (state == STATE_COMPLETE) {
            updateDurationAndPosition();
        }

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateControllerForState(state);
            }
        }, 0);
    }

    private void updateControllerForState(int state) {

        // Skipped while the view is not attached to a window, so the monitor then hears nothing
        // about this state.
        if (getWindowToken() == null) {
            Log.w(TAG, "Is your activity visibled ?");
            return;
        }

        // Idle, complete, error and SET_URI hide the controller; playing and paused show it;
        // prepared rebinds it.
        switch (state) {
            case STATE_IDLE:
            case STATE_COMPLETE:
                setControllerVisible(true, 0);
                break;
            case STATE_PREPARING:
                break;
            case STATE_PREPARED:
                if (mMediaController != null) {
                    attachMediaController();
                }
                break;
            case STATE_PLAYING:
                setControllerVisible(false, 0);
                break;
            case STATE_PAUSED:
                setControllerVisible(false, 0);
                break;
            case STATE_ERROR:
                setControllerVisible(true, 0);
                break;
            case STATE_SET_URI:
                setControllerVisible(true, 0);
                break;
        }

        if (mVideoMonitor != null) {
            mVideoMonitor.onStateChanged(state);
        }
    }

    /**
     * The monitor is notified on the main thread, the buffering checker directly on the calling
     * thread.
     */
    private void notifyPosition(final int duration, final int position) {

        if (mVideoMonitor != null) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoMonitor.onPositionChanged(duration, position);
                }
            }, 0);
        }

        if (mBufferingChecker != null) {
            mBufferingChecker.onPositionChanged(duration, position);
        }
    }

    /**
     * The caller's listener runs first; the state then advances only if still preparing, so a stop
     * or new URI issued meanwhile is not undone.
     */
    private void onPrepared2(AbsPlayer mp) {

        setCapabilities(false, false, false);

        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }

        int state = getCurrState();
        if (state == STATE_PREPARING) {
            setCurrState(STATE_PREPARED);
            if (mPlayWhenReady) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * what and extra of -1 mark failures raised by this class's own setup or control calls rather
     * than by the player.
     */
    private void onError2(AbsPlayer mp, int what, int extra) {

        setCurrState(STATE_ERROR);
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mPlayer, what, extra);
        }
        if (mBufferingChecker != null) {
            mBufferingChecker.onFinish(true);
        }
    }

    private void onInfo2(AbsPlayer mp, int what, int extra) {

        Log.d(TAG, "media player info ! -- " + what + " " + extra);

        // Info events are hidden from the caller while idle but always passed to the checker.
        if (mOnInfoListener != null && !mIdle) {
            mOnInfoListener.onInfo(mp, what, extra);
        }
        if (mBufferingChecker != null) {
            mBufferingChecker.onInfo(what, extra);
        }
    }

    /**
     * The state changes first, so the final position is pushed before the caller's listener runs;
     * the checker finishes with false, as on a stop, while onError2 passes true.
     */
    private void onCompletion2(AbsPlayer mp) {

        setCurrState(STATE_COMPLETE);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }

        if (mBufferingChecker != null) {
            mBufferingChecker.onFinish(false);
        }
    }

    /**
     * Refreshes duration and position without starting a poll, reads the video size into the base
     * fields, then does the surface work on the main thread.
     */
    private void handleVideoSize(final AbsPlayer player, final int width, final int height) {

        fetchDuration();
        updatePosition(false);

        try {
            mVideoWidth = player.getVideoWidth();
            mVideoHeight = player.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A zero size is ignored. When the surface size differs, setFixedSize resizes it
                // and the later surfaceChanged attaches the display.
                if (width != 0 && height != 0) {
                    if (mRatio != AUTO_FIT) {
                        changeRatio(mRatio);
                    }
                    if (width == mSurfaceWidth && height == mSurfaceHeight) {
                        // The surface already has the video size, so set the display directly.
                        setDisplay(player, getHolder(), mSurfaceWidth, mSurfaceHeight);
                    } else {
                        getHolder().setFixedSize(width, height);
                        if (mRatio == AUTO_FIT) {
                            requestLayout();
                        }
                    }
                }
            }
        }, 0);
    }

    private void handleBufferingUpdate(AbsPlayer mp, int percent) {

        int state = getCurrState();
        // Updates after completion, stop or error are dropped, so a stale buffering report is not
        // forwarded.
        if (state == STATE_COMPLETE || state == STATE_IDLE || state == STATE_ERROR) {
            Log.w(TAG, "ignore buffering, state=" + state + "  percent=" + percent);
            return;
        }

        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }

        if (mBufferingChecker != null) {
            mBufferingChecker.onBufferingUpdate(percent);
        }
    }

    /**
     * Every call in this class passes false for all three, so canPause and the seek checks report
     * false.
     */
    private void setCapabilities(boolean canPause, boolean canSeekBackward, boolean canSeekForward) {

        synchronized (mCapabilityLock) {
            mCanPause = canPause;
            mCanSeekBackward = canSeekBackward;
            mCanSeekForward = canSeekForward;
        }
    }

    /**
     * Only the first call acts; later ones are ignored until releaseZego clears mPlayerInfo. It
     * logs in to the info's channel, and onLoginChannel continues the flow.
     */
    public synchronized void setVideoDataAndPlay(ZegoPlayerInfo info) {
        if (mPlayerInfo == null) {
            mPlayerInfo = info;

            mKitWrapper = ZegoKitWrapper.getInstance(getContext());
            ZegoKitWrapper wrapper = mKitWrapper;

            // When the wrapper reports being logged in, syncHandle runs before this view becomes
            // its callback.
            if (wrapper.checkLoginState()) {
                wrapper.syncHandle();
            }

            wrapper.setLiveCallback(VideoView.this);

            // Buffering is signalled at once and cleared by onVideoSizeChanged or
            // onPlayQualityUpdate.
            if (mVideoMonitor != null) {
                mBufferingFlag = true;
                mVideoMonitor.onBuffering(true, -1);
            }

            // Logged-in users join with their account id and nickname; others with the device
            // hardware id and a timestamp as nickname.
            if (FilterUtil.isLogin()) {
                UserAccount useraccount = AppGlobalInfor.sUserAccount;
                wrapper.login(useraccount.user_id,
                        useraccount.nick, info.channel_id, mSessionId);
            } else {
                wrapper.login(DeviceUtils.getHardwareId(getContext()),
                        "" + System.currentTimeMillis(), info.channel_id, mSessionId);
            }
        }
    }

    public String getStreamID() {
        return mPlayerInfo == null ? "" : mPlayerInfo.stream_id;
    }

    /**
     * Stops the stream and logs out only when the wrapper reports the stream active; mPlayerInfo
     * is cleared in every case, so the next setVideoDataAndPlay logs in again. With release true
     * the wrapper reference is also dropped.
     */
    private synchronized void releaseZego(boolean release) {
        if (mKitWrapper != null) {
            ZegoKitWrapper wrapper = mKitWrapper;

            if (mPlayerInfo != null && wrapper.checkStream(mPlayerInfo.stream_id)) {
                wrapper.stopPlay(mPlayerInfo.stream_id);
                wrapper.logout();
            }

            mPlayerInfo = null;
            if (release) {
                mKitWrapper = null;
            }
        }
    }


    /**
     * Counts reports whose quality equals mQualityIndex with fps below 5. In the good state,
     * twelve in a row report STATE_COMPLETE to the monitor, if one is set; any other report resets
     * the counter and leaves the good state, and four low reports in a row then restore it.
     * Example: after one normal report, sixteen low reports pass before COMPLETE is sent.
     */
    private void updateQuality(int quality, double fps) {
        if (mQualityGoodFlag) {
            if (quality == mQualityIndex && fps < 5) {
                mQualityCounter++;
                Log.d(TAG, "onPlayQualityUpdate:  " + quality + " " + fps + " " + mQualityCounter);
                if (mQualityCounter >= 12 && mVideoMonitor != null) {
                    mQualityGoodFlag = false;
                    mVideoMonitor.onStateChanged(STATE_COMPLETE);
                }
            } else {
                mQualityCounter = 0;
                mQualityGoodFlag = false;
            }
        } else {

            // The counter is not reset when COMPLETE is sent, so the next low report here reaches
            // 13, returns to the good state and resets it to 0.
            if (quality == mQualityIndex && fps < 5) {
                mQualityCounter++;
                if (mQualityCounter >= 4) {
                    mQualityGoodFlag = true;
                    mQualityCounter = 0;
                }
            } else {
                mQualityCounter = 0;
            }
        }

    }

    /**
     * A successful login with a wrapper reports preparing and starts the stream with this view; a
     * failed login, or no stream info, reports an error. These states go to the monitor only;
     * mCurrentState is unchanged.
     */
    @Override
    public void onLoginChannel(String roomId, int errorCode) {
        Log.d(TAG, "onLoginChannel: " + roomId + " " + errorCode);

        if (errorCode == 0 && mKitWrapper != null) {

            if (mVideoMonitor != null) {
                mVideoMonitor.onStateChanged(STATE_PREPARING);
            }
            ZegoKitWrapper wrapper = mKitWrapper;
            if (mPlayerInfo != null) {
                wrapper.startPlay(mPlayerInfo.stream_id, this);
            } else if (mVideoMonitor != null) {
                mVideoMonitor.onStateChanged(STATE_ERROR);
            }
        } else {
            if (mVideoMonitor != null) {
                mVideoMonitor.onStateChanged(STATE_ERROR);
            }
        }
    }

    @Override
    public void onPlaySucc(String strStream, String strJsonContent) {
        Log.d(TAG, "onPlaySucc: " + strStream + " " + strJsonContent);
    }

    @Override
    public void onPlayStop(int stateCode, String strStream, String strJsonContent) {
        Log.d(TAG, "onPlayStop: " + stateCode + " " + strStream + " " + strJsonContent);

        // Only a stop of this view's own stream, compared ignoring case, reports completion.
        if (mPlayerInfo != null && !TextUtils.isEmpty(mPlayerInfo.stream_id) && mPlayerInfo.stream_id.equalsIgnoreCase(strStream)) {
            if (mVideoMonitor != null) {
                mVideoMonitor.onStateChanged(STATE_COMPLETE);
            }
        }
    }

    /**
     * The stream's first size report stores the size, switches landscape video to fit, and tells
     * the monitor prepared, end of buffering and playing in that order.
     */
    @Override
    public void onVideoSizeChanged(String strStream, int nWidth, int nHeight) {
        Log.d(TAG, "onVideoSizeChanged: " + strStream + " " + nWidth + " " + nHeight);
        mVideoWidth = nWidth;
        mVideoHeight = nHeight;

        if (judgeVideoOrientation() == ORIENTATION_LANDSCAPE
                && mKitWrapper != null) {
            mKitWrapper.setPreview(ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFit);
        }

        if (mVideoMonitor != null) {
            mVideoMonitor.onStateChanged(STATE_PREPARED);
            if (mBufferingFlag) {
                mBufferingFlag = false;
                mVideoMonitor.onBuffering(false, -1);

            }
            mVideoMonitor.onStateChanged(STATE_PLAYING);
        }
    }

    @Override
    public void onPublishSucc(String strStream, String strJsonContent, HashMap<String, Object> onFlvPlayUrl) {
        Log.d(TAG, "onPublishSucc: " + strStream + " " + strJsonContent + " " + onFlvPlayUrl);
    }

    @Override
    public void onPublishStop(int stateCode, String strStream, String strJsonContent) {
        Log.d(TAG, "onPublishStop: " + stateCode + " " + strStream + " " + strJsonContent);
    }

    @Override
    public void onMixStreamConfigUpdate(int nResultCode, String strStreamID, HashMap<String, Object> streamInfo) {
        Log.d(TAG, "onMixStreamConfigUpdate: " + nResultCode + " " + strStreamID + " " + streamInfo);
    }

    @Override
    public void onTakeRemoteViewSnapshot(Bitmap bmSnapshot, ZegoAVKitCommon.ZegoRemoteViewIndex zegoRemoteViewIndex) {
        Log.d(TAG, "onTakeRemoteViewSnapshot: " + bmSnapshot + " " + zegoRemoteViewIndex);
    }

    @Override
    public void onTakeLocalViewSnapshot(Bitmap bmSnapshot) {
        Log.d(TAG, "onTakeLocalViewSnapshot: " + bmSnapshot);
    }

    @Override
    public void onCaptureVideoSize(int nWidth, int nHeight) {
        Log.d(TAG, "onCaptureVideoSize: " + nWidth + " " + nHeight);
    }

    /**
     * Shared by the stream-side buffering signals: set when buffering start is reported to the
     * monitor, cleared when its end is reported, so each start is paired with one end.
     */
    private boolean mBufferingFlag = false;

    @Override
    public void onPlayQualityUpdate(String strStream, int quality, double fps, double kbps) {
        // Hysteresis: buffering starts at 0 fps and ends only above 5 fps, so a report of 3 fps
        // keeps the current state.
        if (!mBufferingFlag && fps == 0 && mVideoMonitor != null) {
            mBufferingFlag = true;
            mVideoMonitor.onBuffering(true, -1);
        } else if (mBufferingFlag && fps > 5 && mVideoMonitor != null) {
            mBufferingFlag = false;
            mVideoMonitor.onBuffering(false, -1);
        }

        updateQuality(quality, fps);
    }

    @Override
    public void onPublishQulityUpdate(String strStream, int quality, double fps, double kbps) {
        Log.d(TAG, "onPublishQulityUpdate: " + strStream + " " + quality + " " + fps + " " + kbps);
    }

    @Override
    public AuxData onAuxCallback(int groupIndex) {
        Log.d(TAG, "onAuxCallback: " + groupIndex);
        return null;
    }
}
