/*
 * Tests the live player opened with the intent the app itself builds for the live video v-2.
 * @Before binds the backend and stores v-2's video info with vtype 0. Each test waits through
 * joined() until the screen is in group v-2, then either closes the screen or sends group messages
 * through live. The tests check membership, the texts on the player dialog's pages, and how the
 * loading view and completion tips react to buffering reports and the group's messages.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live player, opened as the app opens a live video, in its video's group of the live message
 * stand-in: it joins and leaves the group, and what the server sends to the group shows on it.
 */
public class PlayerLiveMessagesTest extends AppTestCase {

    /** Another viewer than the user, in the video's group. */
    private static final String CAT = "\"vid\":\"v-2\",\"group_id\":\"v-2\",\"uid\":\"u-9\",\"nick\":\"cat\",\"ct\":0";

    @Before
    public void bindBackendAndStoreTheLive() {
        ServicePartTest.bindBackend();
        ShootingScreensTest.giveVideoViewsTheirThread();
        // The stored reply has vtype 0 and an rtmp URL, which matches the VideoData built in
        // liveVideo().
        api.store(AppNetConfig.API_GET_VIDEO_INFOS, "{\"vid\":\"v-2\",\"auther\":\"u-2\",\"vtype\":0,"
                + "\"vurl\":\"rtmp://127.0.0.1/live/v-2\",\"desc\":\"square\"}");
    }

    /** The intent that the app builds for the live video v-2. */
    private static Intent liveVideo() {
        VideoData video = new VideoData();
        video.vid = "v-2";
        // vtype 0 is what makes buildPlayerIntent pick the live player, as the tests expect a
        // PlayerLiveActivity.
        video.vtype = 0;
        return CommonUtil.buildPlayerIntent(RuntimeEnvironment.getApplication(), video);
    }

    /** The player, once it has joined its video's group (its join waits for the backend's socket). */
    private PlayerLiveActivity joined(PlayerLiveActivity screen) {
        awaitGroupMember("v-2");
        return screen;
    }

    private static List<String> texts(PlayerLiveActivity screen, int id) {
        // Collects the visible texts under one view of playerDialog, so each assertion names the
        // part of the screen it checks.
        return visibleTexts(screen.playerDialog.findViewById(id));
    }

    @Test
    public void joinsTheVideoGroupWhenOpenedAndLeavesItWhenClosed() {
        // setup() runs create, start and resume, as a real launch would.
        ActivityController<PlayerLiveActivity> player = Robolectric.buildActivity(PlayerLiveActivity.class, liveVideo()).setup();
        joined(player.get());
        player.pause().stop().destroy();
        // After destroy, the group v-2 must end up with no members, so leaving is also driven by
        // the screen's lifecycle.
        assertTrue(waitFor(() -> !live.hasMembers("v-2")));
    }

    @Test
    public void groupMessagesShowOnTheDetailAndPreparePages() throws Exception {
        PlayerLiveActivity screen = joined(openScreen(PlayerLiveActivity.class, liveVideo()));
        // Each message splices CAT in after the opening brace, so the sender is always u-9 "cat"
        // in group v-2.
        live.sendToGroup("v-2", 1025, "{" + CAT + ",\"comment\":\"hello there\"}");
        live.sendToGroup("v-2", 1028, "{" + CAT + ",\"comment\":\"flying\"}");
        live.sendToGroup("v-2", 776, "{" + CAT + ",\"title\":\"lucky money\",\"fetch_type\":0,\"token\":\"t\"}");
        live.sendToGroup("v-2", 776, "{" + CAT + ",\"title\":\"gift money\",\"fetch_type\":1}");
        live.sendToGroup("v-2", 777, "{" + CAT + ",\"msg\":\"free packets ready\",\"total\":3,\"total_seconds\":60}");
        live.sendToGroup("v-2", 788, "{" + CAT + ",\"describe\":\"a rose\",\"gift_type\":1,\"gift_id\":1000,\"amount\":2.5,"
                + "\"auther_income_income\":12.5}");
        live.sendToGroup("v-2", 1792, "{\"uid\":\"u-9\",\"msg\":\"mind your words\",\"type\":1}");
        live.sendToGroup("v-2", 1284, "{" + CAT + ",\"income\":\"7.25\"}");
        TextView taskIncome = screen.preparePage.findViewById(R.id.task_income);
        // Only the last two messages sent are polled for. Every check below is then made without
        // waiting, because the earlier messages are expected to be shown before them.
        assertTrue(waitFor(() -> "7.25".contentEquals(taskIncome.getText())
                && texts(screen, R.id.message_box).contains("mind your words")));

        assertTrue(texts(screen, R.id.message_box).containsAll(asList("cat: hello there", "cat: flying", "lucky money",
                "free packets ready", screen.getString(R.string.msg_gift_reward, "cat", "a rose", "2.50"))));
        assertTrue(texts(screen, R.id.live_float_danmu).contains("cat: flying"));
        assertTrue(texts(screen, R.id.fl_gift_container).containsAll(asList("gift money", "a rose")));
        // The author income of 12.5 shows as "12.50" on the title bar.
        assertTrue(texts(screen, R.id.player_title_bar).contains("12.50"));
        // "3" is the total from the free packet message, shown on the bottom bar.
        assertTrue(texts(screen, R.id.player_bottom_bar).contains("3"));
    }

    @Test
    public void anchorsPauseShowsTheLoadingUntilResumedAndCloseEndsWithTheCompleteTips() throws Exception {
        PlayerLiveActivity screen = joined(openScreen(PlayerLiveActivity.class, liveVideo()));
        // The stream stalls (the player reports buffering): a live stream shows no loading for it.
        screen.onBuffering(true, -1);
        // Before any pause message, a buffering report on a live stream leaves the loading view
        // GONE.
        assertEquals(View.GONE, screen.loadingView.getVisibility());

        live.sendToGroup("v-2", 782, "{" + CAT + "}");
        // Buffering is reported again on each poll, because the loading view is only decided when
        // onBuffering is called. A single call before the message has arrived would not show the
        // change.
        assertTrue(waitFor(() -> {
            screen.onBuffering(true, -1);
            return screen.loadingView.getVisibility() == View.VISIBLE;
        }));
        assertTrue(visibleTexts(screen.loadingView).contains(screen.getString(R.string.tip_first_loading)));
        live.sendToGroup("v-2", 784, "{" + CAT + "}");
        // After the resume message, the same buffering report must hide the loading view again.
        assertTrue(waitFor(() -> {
            screen.onBuffering(true, -1);
            return screen.loadingView.getVisibility() == View.GONE;
        }));

        live.sendToGroup("v-2", 781, "{" + CAT + "}");
        assertTrue(waitFor(() -> {
            // The clock is advanced inside each poll, so the completion tips, which appear after a
            // delay, get their chance to show.
            advance(1000);
            return screen.completeTips != null && screen.completeTips.isShowing();
        }));
        assertTrue(visibleTexts(screen.completeTips.getContentView()).contains(screen.getString(R.string.tips_focus_anchor)));
    }
}
