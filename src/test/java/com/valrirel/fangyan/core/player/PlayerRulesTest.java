package com.valrirel.fangyan.core.player;

import com.valrirel.fangyan.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Which player and which buffering checker the video view gets for a URL.
 */
public class PlayerRulesTest extends AppTestCase {

    @Test
    public void flvOverHttpAndRtmpAreLiveAndGetTheLivePlayer() {
        assertTrue(PlayerFactory.isLive("http://127.0.0.1/live/a.flv"));
        assertTrue(PlayerFactory.isLive("rtmp://127.0.0.1/live/a"));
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
}
