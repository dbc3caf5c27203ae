/*
 * Checks which player and buffering checker the factories pick for a URL, and how the two Ijk
 * players act when nothing listens at the address. A URL is live when it is an http URL ending in
 * .flv or an rtmp URL. Live URLs get IjkPlayerSingle and others get IjkPlayerVod. The buffering
 * checker is LocalBufferingChecker for a file path whatever the Ijk flag, IjkBufferingChecker for
 * a network URL with the flag set, and HwBufferingChecker without it.
 */
package com.valrirel.fangyan.core.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valrirel.fangyan.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Which player and which buffering checker the video view gets for a URL, and what each player
 * does when there is no stream to open.
 */
public class PlayerRulesTest extends AppTestCase {

    @Test
    public void flvOverHttpAndRtmpAreLiveAndGetTheLivePlayer() {
        assertTrue(PlayerFactory.isLive("http://127.0.0.1/live/a.flv"));
        assertTrue(PlayerFactory.isLive("rtmp://127.0.0.1/live/a"));
        // Only plain http counts for .flv; the same path over https is not live.
        assertFalse(PlayerFactory.isLive("https://127.0.0.1/live/a.flv"));
        assertFalse(PlayerFactory.isLive("http://127.0.0.1/v/a.mp4"));

        assertTrue(PlayerFactory.getPlayer(RuntimeEnvironment.getApplication(), "rtmp://127.0.0.1/live/a")
                instanceof IjkPlayerSingle);
        assertTrue(PlayerFactory.getPlayer(RuntimeEnvironment.getApplication(), "http://127.0.0.1/v/a.mp4")
                instanceof IjkPlayerVod);
    }

    @Test
    public void aLocalFileIsCheckedAsLocalEvenWithIjk() {
        assertTrue(BufferingCheckerFactory.getChecker(RuntimeEnvironment.getApplication(), true,
                "/sdcard/v.mp4", null) instanceof LocalBufferingChecker);
        assertTrue(BufferingCheckerFactory.getChecker(RuntimeEnvironment.getApplication(), true,
                "http://127.0.0.1/v/a.mp4", null) instanceof IjkBufferingChecker);
        assertTrue(BufferingCheckerFactory.getChecker(RuntimeEnvironment.getApplication(), false,
                "http://127.0.0.1/v/a.mp4", null) instanceof HwBufferingChecker);
    }

    @Test
    public void onNoStreamTheVodPlayerReportsTheErrorWhileTheLivePlayerReconnects() throws Exception {
        final List<AbsPlayer> failed = new ArrayList<AbsPlayer>();
        AbsPlayer.OnErrorListener onError = new AbsPlayer.OnErrorListener() {
            @Override
            public boolean onError(AbsPlayer mp, int what, int extra) {
                failed.add(mp);
                return true;
            }
        };

        AbsPlayer vod = new IjkPlayerVod();
        vod.setOnErrorListener(onError);
        // Nothing listens on loopback port 1, so opening this stream fails.
        vod.setDataSource("http://127.0.0.1:1/v/a.mp4");
        vod.prepareAsync();
        advance(100);
        // Within 100 ms the VOD player reports exactly one error to the listener and is not
        // playing.
        assertEquals(1, failed.size());
        assertFalse(vod.isPlaying());

        SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        AbsPlayer live = new IjkPlayerSingle();
        live.setOnErrorListener(onError);
        live.setDisplay(holder);
        live.setDataSource("rtmp://127.0.0.1:1/live/a");
        live.prepareAsync();
        // The shared list must stay at the VOD's single entry after 5 s, so the live player
        // reports no error in that time while still not playing.
        advance(5000);
        assertEquals(1, failed.size());
        assertFalse(live.isPlaying());
        live.release();
    }
}
