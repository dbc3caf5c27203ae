/*
 * Plays media through the inherited native player and exposes it as an IPlayer, pairing each
 * native video call with a matching call on an AudioTrackManager. setDataSource drops any previous
 * audio manager, creates a new one and opens the source; start, pause, seek, stop, reset and
 * release then drive the native side and the audio side in a fixed order. Native events arrive in
 * postEventFromNative, are posted as Messages to PlayerHandler, and are turned there into
 * IPlayerListener callbacks.
 */
package com.valrirel.fangyan.core.player;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.weldevel.base.utils.Log;
import com.dravilix.mediaplayer.core.NativePlayer;
import com.dravilix.mediaplayer.util.PlayLog;

import java.io.IOException;

@SuppressLint("HandlerLeak")
public class NPlayer extends NativePlayer implements IPlayer {

    private static final String TAG = NPlayer.class.getSimpleName();
    private PlayerHandler handler;
    private AudioTrackManager audioTrackManager;
    private IPlayerListener listener;

    /**
     * Runs the full release when the object is finalized.
     */
    @Override
    protected void finalize() {
        release();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // A non-null holder attaches its Surface to the native player; a null holder detaches
        // whatever surface is attached.
        if (holder != null) {
            Log.v(TAG, "@@@@@ setDisplay: " + holder);
            attachSurface(holder.getSurface());
        } else {
            PlayLog.b(TAG, "setDisplay called  SurfaceHolder is null");
            detachSurface();
        }
    }

    @Override
    public void setDataSource(String url) throws IllegalArgumentException,
            IllegalStateException, IOException {
        int remote = isFileSource(url) ? 0 : 1;
        int live = isLiveSource(url) ? 1 : 0;
        PlayLog.a("setDataSource>>>remote=" + remote + ",live=" + live + ",rotate=" + 0 + ",path="
                + url);
        // The previous audio manager is paused, flushed and released before the new one replaces
        // it, so a player reused for a second source never keeps two managers.
        releaseAudioTrack();
        audioTrackManager = new AudioTrackManager(this);
        int flag = 0;
        openSource(url, remote, live, flag);
    }

    @Override
    public void prepare() {
    }

    @Override
    public void start() {
        // Video playback and frame drawing start before the audio; pause below runs the other way
        // round, audio first.
        startPlayback();
        startAudio();
    }

    @Override
    public void pause() {
        pauseAudio();
        pausePlayback();
    }

    @Override
    public void stop() {
        // Only flushes and stops the audio manager without releasing it, then detaches the surface
        // before closing the native player.
        releaseAudio();
        detachSurface();
        closePlayer();
    }

    @Override
    public void seekTo(int msec) {
        flushAudio();
        // Float division turns milliseconds into seconds, so 1500 becomes 1.5; audio is flushed
        // before the native seek.
        double sec = msec / 1000f;
        seekNative(sec);
    }

    @Override
    public void reset() {
        releaseAudioTrack();
        resetPlayer();
    }

    @Override
    public void release() {
        // Clears queued native events first so none are dispatched to a player that is being torn
        // down.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        releaseAudioTrack();
        closePlayer();
        detachSurface();
        resetPlayer();
    }

    @Override
    public int getCurrentPosition() {
        double sec = playergetCurrentTime();

        // 秒转毫秒，超出 int 范围或为负时返回 0
        double d = sec * 1000;
        // For example 12.3456 s becomes 12345.6 and is cast to 12345; a negative time gives 0.
        if (d > Integer.MAX_VALUE || d < 0) {
            d = 0;
        }

        return (int) (d);
    }

    @Override
    public int getDuration() {
        double sec = playergetDuration();
        // Unlike getCurrentPosition this value is neither clamped nor checked for sign before the
        // cast.
        return (int) (sec * 1000);
    }

    @Override
    public int getVideoWidth() {
        return playergetVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return playergetVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return playerIsPlaying() != 0;
    }

    /**
     * Dispatches native event codes to the owning player; each case uses the arg1 or arg2 the
     * native side supplies, and codes not listed are ignored.
     */
    final class PlayerHandler extends Handler {
        NPlayer player;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    player.notifyPrepared();
                    break;

                // 播放器已关闭
                case 2:
                    // After close, audio is stopped and the surface detached, but no listener
                    // callback is made.
                    player.releaseAudio();
                    player.detachSurface();
                    break;

                case 3:
                    // Audio is stopped before completion is reported so the listener sees a silent
                    // player.
                    player.releaseAudio();
                    player.notifyCompletion();
                    break;

                // 缓冲开始
                case 4:
                    // 701 and 702 match the buffering start and end info codes of Android's
                    // MediaPlayer, with arg2 passed as extra.
                    player.notifyInfo(701, msg.arg2);
                    break;

                // 缓冲结束
                case 5:
                    player.notifyInfo(702, msg.arg2);
                    break;

                case 6:
                    player.notifyProgress(msg.arg1);
                    break;

                case 7:
                    player.handleVideoSize(msg.arg1, msg.arg2);
                    break;

                case 13:
                    // As with completion, audio stops before the listener is told of the error.
                    player.releaseAudio();
                    player.notifyError(msg.arg1, msg.arg2);
                    break;

                case 14:
                    player.notifySeekComplete();
                    break;

                default:
                    break;
            }
        }
    }

    private void attachSurface(Surface surface) {
        PlayLog.a("doAttach   >>>   playerattach begin");
        int ret = playerattach(surface);
        PlayLog.a("doAttach   >>>   playerattach end: " + ret);
    }

    private void openSource(String url, int remote, int live, int flag) {
        PlayLog.a("doOpen   >>>   playeropen begin： " + url + " " + remote + " " + live);
        int ret = playeropen(url, 0, remote, live, flag, 0);
        PlayLog.a("doOpen   >>>   playeropen end: " + ret);
    }

    private void startPlayback() {
        PlayLog.a("doStart   >>>   playerplay begin");
        int ret = playerplay();
        PlayLog.a("doStart   >>>   playerplay end: " + ret);
        PlayLog.a("doStartDraw   >>>   startDrawFrame begin");
        startDrawFrame();
        PlayLog.a("doStartDraw   >>>   startDrawFrame end");
    }

    private void pausePlayback() {
        PlayLog.a("doPause   >>>   playerpause begin");
        int ret = playerpause();
        PlayLog.a("doPause   >>>   playerpause end: " + ret);
    }

    private void seekNative(double seconds) {
        PlayLog.a("doSeek   >>>   playerseek begin: " + seconds);
        int ret = playerseek(seconds);
        PlayLog.a("doSeek   >>>   playerseek end: " + ret);
    }

    private void closePlayer() {
        PlayLog.a("doClose   >>>   playerclose begin");
        int ret = playerclose();
        PlayLog.a("doClose   >>>   playerclose end: " + ret);
    }

    private void detachSurface() {
        PlayLog.a("doDetach   >>>   playerdetach begin");
        int ret = playerdetach();
        PlayLog.a("doDetach   >>>   playerdetach end: " + ret);
    }

    private void resetPlayer() {
        PlayLog.a("doReset   >>>   _reset begin");
        _reset();
        PlayLog.a("doReset   >>>   _reset end");
    }

    private void startAudio() {
        if (audioTrackManager != null) {
            audioTrackManager.play();
        }
    }

    private void pauseAudio() {
        if (audioTrackManager != null) {
            audioTrackManager.pause();
        }
    }

    private void flushAudio() {
        if (audioTrackManager != null) {
            audioTrackManager.flush();
        }
    }

    private void releaseAudio() {
        if (audioTrackManager != null) {
            audioTrackManager.flush();
            audioTrackManager.stop();
        }
    }

    private void notifyProgress(int percent) {
        if (listener != null) {
            listener.onProgress(this, percent);
        }
    }

    private void notifyCompletion() {
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    private void notifyError(int what, int extra) {
        if (listener != null) {
            listener.onError(this, what, extra);
        }
    }

    private void notifyInfo(int what, int extra) {
        if (listener != null) {
            listener.onInfo(this, what, extra);
        }
    }

    private void notifyPrepared() {
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    private void notifySeekComplete() {
        if (listener != null) {
            listener.onSeekComplete(this);
        }
    }

    private void handleVideoSize(int w, int h) {
        // A size of exactly 100x50 is logged and not forwarded to the listener; any other size is.
        if ((w == 100) && (h == 50)) {
            Log.w(TAG, "@@@@@@@@@@@@@ invalid video size: " + w + "x" + h);
        } else if (listener != null) {
            listener.onVideoSizeChanged(this, w, h);
        }
    }

    /**
     * Unlike releaseAudio, this releases the manager and clears the field, so the audio helpers
     * below become no-ops until setDataSource makes a new one.
     */
    private void releaseAudioTrack() {
        if (audioTrackManager != null) {
            audioTrackManager.pause();
            audioTrackManager.flush();
            audioTrackManager.release();
            audioTrackManager = null;
        }
    }

    @Override
    public int P2PPostMsgToJava(int msgid, int wParam, int lParam, String ptr_char) {
        Log.i(TAG, "P2PPostMsgToJava msgid:" + msgid +
                "wparam" + wParam + "lparam:" + lParam + " " + ptr_char);
        return 0;
    }

    @Override
    public void postEventFromNative(int what, int arg1, int arg2) {
        // Code 6 is the progress event, skipped here so that progress updates are not logged.
        if (6 != what) {
            Log.d(TAG, "postEventFromNative >>> what = " + what + " arg1 = "
                    + arg1 + " arg2 = " + arg2 + " " + this + " "
                    + Thread.currentThread());
        }
        if (what == 2) {
            Log.i(TAG, "---------- ON_CLOSED message from c  ---------");
            PlayLog.b("postEventFromNative>>>ON_CLOSED. this=" + this);
            // On close, the player's string form is kept in PlayLog.c.
            PlayLog.c = toString();
        }

        // Without a handler the event is dropped and no callback runs.
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, arg2);
            handler.sendMessage(msg);
        }
    }

    private static final boolean isFileSource(String url) {
        return url.startsWith("file://") || url.startsWith("/");
    }

    private static final boolean isLiveSource(String url) {
        return url.startsWith("rtmp:") || url.endsWith(".flv");
    }

    protected NPlayer() {
        // The native base is built with null.
        super(null);
    }
}
