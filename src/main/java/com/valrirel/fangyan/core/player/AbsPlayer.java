package com.valrirel.fangyan.core.player;

/**
 * Base for player implementations. It declares callback interfaces that pass the player itself,
 * error and info code constants, and stores the source url and one listener of each kind.
 * Subclasses such as HwPlayer relay their engine's callbacks to whichever listener is set. Setting
 * a listener replaces the previous one, and setting null stops that relay.
 */
public abstract class AbsPlayer implements IPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsPlayer mp);
    }

    public interface OnErrorListener {
        /**
         * The returned flag tells the relaying player whether the error was handled; HwPlayer
         * passes it straight back to MediaPlayer.
         */
        boolean onError(AbsPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        /**
         * As with onError, the returned flag is passed back to the underlying engine by the
         * relaying player.
         */
        boolean onInfo(AbsPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(AbsPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbsPlayer mp, int width, int height);
    }

    public interface OnCreatePreviewCompleteListener {
        void OnCreatePreviewComplete();
    }

    /**
     * The error codes are all negative, from -1 to -12, and stay distinct from the positive INFO_
     * values below.
     */
    public static final int E_FAIL = -1;
    public static final int E_NOIMPL = -2;
    public static final int E_OUTOFMEMORY = -3;
    public static final int E_IO = -4;
    public static final int E_BADSTREAM = -5;
    public static final int E_NOCODECS = -6;
    public static final int E_UNSUPPORTED = -7;
    public static final int E_BADPREVIEW = -8;
    public static final int E_RETRY = -9;
    public static final int E_HANDLED = -10;
    public static final int E_SHOWNEXT = -11;
    public static final int E_NODATA = -12;

    /**
     * Same values as MediaPlayer's MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END, so
     * platform info codes can be compared against them directly.
     */
    public static final int INFO_BUFFERING_START = 701;
    public static final int INFO_BUFFERING_END = 702;

    /**
     * Filled by subclasses when a data source is set, as HwPlayer.setDataSource does, and returned
     * by getUrl; null before that.
     */
    protected String url;

    protected OnPreparedListener mPreparedListener;
    protected OnVideoSizeChangedListener mVideoSizeListener;
    protected OnErrorListener mErrorListener;
    protected OnBufferingUpdateListener mBufferingListener;
    protected OnCompletionListener mComletionListener;
    protected OnInfoListener mInfoListener;
    protected OnSeekCompleteListener mSeekListener;

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mBufferingListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mComletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mVideoSizeListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekListener = listener;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
