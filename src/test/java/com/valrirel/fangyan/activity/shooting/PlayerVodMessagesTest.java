/*
 * Opens the vod player through the app's intent builder, waits for the live heartbeat, then has
 * the live message server send three messages addressed to the device's hardware id. The test then
 * polls the player dialog's visible texts until all three messages show on the detail page.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Application;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.http.data.VideoParser;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.weldevel.base.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The vod player joins no group: the live message server sends the messages for the video that it
 * plays to the device (its hw_id), and those that the player passes on show on its detail page.
 */
public class PlayerVodMessagesTest extends AppTestCase {

    @Test
    public void freeRedPacketsGiftAndNoticeSentToTheDeviceShowOnTheDetailPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServicePartTest.bindBackend();
        ShootingScreensTest.giveVideoViewsTheirThread();
        String vod = "{\"vid\":\"v-1\",\"owner\":\"u-1\",\"auther\":\"u-1\",\"vtype\":1,\"desc\":\"street\"}";
        api.store(AppNetConfig.API_GET_VIDEO_INFO, vod);
        VideoData video = new VideoParser().parse(vod);
        PlayerVodActivity screen = openScreen(PlayerVodActivity.class, CommonUtil.buildPlayerIntent(app, video));
        // The messages are sent only after the heartbeat has been seen, so the player's connection
        // to the message server is already running.
        awaitLiveHeartbeat();
        String hwId = DeviceUtils.getHardwareId(app);
        // The three messages are, in order, the free red packets, the gift and the notice named in
        // the test's title; the first two name v-1, the video being played.
        live.sendToDevice(hwId, 777, "{\"group_id\":\"v-1\",\"total\":3,\"total_seconds\":60,\"type\":2,\"msg\":\"3 free packets\"}");
        live.sendToDevice(hwId, 788, "{\"vid\":\"v-1\",\"group_id\":\"v-1\",\"uid\":\"u-9\",\"nick\":\"cat\","
                + "\"describe\":\"a lollipop\",\"gift_type\":1,\"gift_id\":1000,\"combo\":1,\"amount\":2,\"total\":2}");
        live.sendToDevice(hwId, 1792, "{\"type\":1,\"msg\":\"quiet hours\",\"ct\":1}");
        // Each poll advances 100 ms so that the UI updates the messages post can run; the gift
        // counts as shown once a single text holds both the sender's nick and the gift's describe.
        assertTrue(waitFor(() -> {
            advance(100);
            List<String> texts = visibleTexts(screen.playerDialog.getWindow().getDecorView());
            return texts.contains("3 free packets") && texts.contains("quiet hours")
                    && texts.stream().anyMatch(t -> t.contains("cat") && t.contains("a lollipop"));
        }));
    }
}
