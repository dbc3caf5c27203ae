// Stand-in for ijkplayer (not on Maven Central). There are no native decoders, so no stream can
// be opened: prepareAsync() reports, on the main thread, error MEDIA_ERROR_UNKNOWN with extra 1
// (the url could not be opened). The player is never prepared or playing and has no frames, size,
// position or duration.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the data source and listeners; prepareAsync posts a single error callback to the main
 * looper, and stop, reset and release cancel it if it has not run yet.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private SurfaceHolder display;
    private int streamType;
    private OnBufferingUpdateListener bufferingListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeListener;

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        if (dataSource != null) {
            throw new IllegalStateException("data source already set");
        }
        dataSource = path;
    }

    public void setAudioStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void prepareAsync() throws IllegalStateException {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dataSource != null && errorListener != null) {
                    errorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 1);
                }
            }
        });
    }

    public void start() {
    }

    public void pause() {
    }

    /**
     * Only drops a pending error callback here, whereas ijkplayer's stop also halts native
     * playback.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(long msec) {
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
    }

    public void release() {
        reset();
        display = null;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public boolean isPlaying() {
        return false;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        videoSizeListener = l;
    }
}
