/*
 * Robolectric tests that open each player screen from a video or task JSON extra, let scheduler
 * time pass, and check the player dialog the screen shows and the pager inside it. The @Before
 * step binds the backend, gives the video views a live thread and stores an answer for each URL
 * the screens call, so each test starts from the same answers. A test that needs another answer
 * overwrites a store before it opens a screen. The last tests start from a category list instead:
 * they tap an item, open the player that the tap starts, and poll for the dialog the server's
 * refusal brings up.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ReadableDialogsTest;
import com.valrirel.fangyan.act.dialog.ReportDialog;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The player screens: each shows its player dialog over the video view and its pager of pages.
 * The player stand-in has no stream, so playback never gets past loading.
 */
public class PlayerScreensTest extends AppTestCase {

    /**
     * vtype "1" with a file URL; the tests show that the free player picks PlayVodPager for it and
     * PlayLivePager for vtype "0" in LIVE. Both objects are flat, with a single closing brace,
     * which the pay_status test relies on.
     */
    private static final String VOD = "{\"vid\":\"v-1\",\"owner\":\"u-1\",\"auther\":\"u-1\",\"nick\":\"ann\","
            + "\"vtype\":\"1\",\"vurl\":\"http://127.0.0.1/v-1.mp4\",\"desc\":\"street\"}";
    private static final String LIVE = "{\"vid\":\"v-2\",\"owner\":\"u-2\",\"auther\":\"u-2\",\"nick\":\"bob\","
            + "\"vtype\":\"0\",\"vurl\":\"rtmp://127.0.0.1/live/v-2\",\"desc\":\"square\"}";

    /**
     * The screens talk to the backend service (bound as bindService would); the reward icon of the
     * detail pages reads the user's free red packets and the vod page the video's barrages.
     */
    @Before
    public void bindBackendAndStoreEmptyLists() {
        // Binding comes first so that the screens' backend calls have a service to reach as soon
        // as they are created.
        ServicePartTest.bindBackend();
        // Robolectric ended the previous test's loopers, so the video views need a fresh thread
        // before any screen builds one.
        ShootingScreensTest.giveVideoViewsTheirThread();
        // Every answer is stored before any screen opens, so the first requests a screen sends on
        // creation already find it.
        api.store(AppNetConfig.myFreeRedPacketsUrl, "{\"count\":0}");
        api.store(AppNetConfig.getBarrListUrl, "[]");
        api.store(AppNetConfig.API_IS_VIDEO_PRAISE, "{\"result\":0}");
        // The two info URLs are answered with different videos: the plural URL gets the live video
        // and the singular URL gets the vod one.
        api.store(AppNetConfig.API_GET_VIDEO_INFOS, LIVE);
        api.store(AppNetConfig.API_GET_VIDEO_INFO, VOD);
    }

    /**
     * openScreen only creates the screen; the 500 ms advance lets delayed work run, such as the
     * dialog that the screens show some time after they start.
     */
    private <T extends FragmentActivity> T open(Class<T> cls, Intent intent) {
        T screen = openScreen(cls, intent);
        advance(500);
        return screen;
    }

    /**
     * The video goes in as raw JSON under the "video" extra, so the screen does its own parsing.
     */
    private static Intent video(Class<?> cls, String json) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("video", json);
    }

    /** The screen's own player dialog, shown over the video. */
    private static Dialog shownDialog(PlayerActivity screen) {
        // The dialog field is read directly, and the two asserts fail at once if the screen never
        // built its dialog or has not shown it yet.
        Dialog d = screen.playerDialog;
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void freePlayerShowsItsVodDialogOverTheVideo() {
        NoTaskPlayerActivity screen = open(NoTaskPlayerActivity.class, video(NoTaskPlayerActivity.class, VOD));
        // The video view is in the activity's own layout, beneath the dialog, not in the dialog.
        assertNotNull(screen.findViewById(R.id.video));
        Dialog d = shownDialog(screen);
        assertTrue(d.findViewById(R.id.player_pager) instanceof PlayVodPager);
    }

    @Test
    public void freePlayerOpensAVideoWhosePayStatusIsNull() {
        // VOD has exactly one "}", so replace appends the field at the end:
        // ...,"desc":"street","pay_status":null}.
        NoTaskPlayerActivity screen = open(NoTaskPlayerActivity.class,
                video(NoTaskPlayerActivity.class, VOD.replace("}", ",\"pay_status\":null}")));
        assertTrue(shownDialog(screen).findViewById(R.id.player_pager) instanceof PlayVodPager);
    }

    @Test
    public void freePlayerShowsTheLiveDialogForALiveVideo() {
        NoTaskPlayerActivity screen = open(NoTaskPlayerActivity.class, video(NoTaskPlayerActivity.class, LIVE));
        assertTrue(shownDialog(screen).findViewById(R.id.player_pager) instanceof PlayLivePager);
    }

    @Test
    public void liveAndVodPlayersOpenTheirDialogs() {
        // Both screens are opened in the same test; isFinishing being false shows that neither
        // closed itself while it opened.
        PlayerLiveActivity live = open(PlayerLiveActivity.class, video(PlayerLiveActivity.class, LIVE));
        assertTrue(shownDialog(live).findViewById(R.id.player_pager) instanceof PlayLivePager);
        assertFalse(live.isFinishing());

        PlayerVodActivity vod = open(PlayerVodActivity.class, video(PlayerVodActivity.class, VOD));
        assertTrue(shownDialog(vod).findViewById(R.id.player_pager) instanceof PlayVodPager);
        assertFalse(vod.isFinishing());
    }

    @Test
    public void vodMenuReportOpensTheFiveLabelledReasons() {
        PlayerVodActivity vod = open(PlayerVodActivity.class, video(PlayerVodActivity.class, VOD));
        // The toggle opens the menu as a new dialog, so getLatestDialog on the next line returns
        // the menu; the report click must come after it.
        shownDialog(vod).findViewById(R.id.menu_toggle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDialog);
        // The report dialog offers exactly these five labels, in this order, as
        // ReadableDialogsTest.words reads them.
        assertEquals(asList("广告", "色情", "谣言", "其他", "无意义"), ReadableDialogsTest.words(report));
    }

    @Test
    public void taskPlayerShowsTheTaskControls() {
        // A task screen receives a "task" extra and no "video" extra; it builds its video data
        // from the task.
        String task = "{\"task_id\":\"t-1\",\"user_id\":\"u-1\",\"nick\":\"ann\",\"task_type\":\"1\","
                + "\"desc\":\"bridge\",\"status\":\"1\"}";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaskPlayerActivity.class)
                .putExtra("task", task);
        TaskPlayerActivity screen = open(TaskPlayerActivity.class, i);
        Dialog d = shownDialog(screen);
        assertNotNull(d.findViewById(R.id.control_panel));
        // The owner comes from the task's user_id "u-1", which shows how the screen maps the task
        // onto its video data.
        assertEquals("u-1", screen.getVideoData().owner);
    }

    @Test
    public void playerBackButtonLeavesAndTheTaskControlTogglesItsPanel() {
        NoTaskPlayerActivity free = open(NoTaskPlayerActivity.class, video(NoTaskPlayerActivity.class, VOD));
        // handleClick looks only at the view's id, so a bare view carrying the goback id is
        // enough; no layout lookup is needed.
        android.view.View back = new android.view.View(free);
        back.setId(R.id.goback);
        assertTrue(free.handleClick(back));
        assertTrue(free.isFinishing());

        // Here task_type is the string "live", whereas the task in the earlier test uses "1"; the
        // screen opens with either.
        String task = "{\"task_id\":\"t-1\",\"user_id\":\"u-1\",\"task_type\":\"live\",\"status\":\"1\"}";
        TaskPlayerActivity screen = open(TaskPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TaskPlayerActivity.class).putExtra("task", task));
        android.view.View panel = shownDialog(screen).findViewById(R.id.control_panel);
        // The panel is first forced invisible so that the VISIBLE check afterwards proves the
        // control click changed it.
        panel.setVisibility(android.view.View.INVISIBLE);
        android.view.View control = new android.view.View(screen);
        control.setId(R.id.control);
        assertTrue(screen.handleClick(control));
        assertEquals(android.view.View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void taskPlayerLiveStepOpensWithItsLayout() {
        // The intent has no extra at all, and the screen still opens.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaskPlayerActivity.class);
        TaskPlayerActivity screen = open(TaskPlayerActivity.class, i);
        TaskPlayerLiveFragment step = new TaskPlayerLiveFragment();
        // commitAllowingStateLoss together with executePendingTransactions adds the step at once,
        // so getView is set by the next assert.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step)
                .commitAllowingStateLoss();
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(step.getView().findViewById(R.id.two_line_title));
    }

    @Test
    public void playerDialogShowsAfterItsDelayAndNotOnceDismissed() {
        NoTaskPlayerActivity screen = open(NoTaskPlayerActivity.class, video(NoTaskPlayerActivity.class, VOD));
        // This is a separate dialog using the vod layout, not the screen's own player dialog.
        PlayerDialog dialog = new PlayerDialog(screen, R.layout.player_vod_dialog);
        dialog.showDelayed(300);
        // The show waits for its delay: the dialog is hidden until the scheduler passes 300 ms.
        assertFalse(dialog.isShowing());
        advance(300);
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        dialog.showDelayed(300);
        // A dismiss during the delay cancels the pending show, so passing the full 300 ms
        // afterwards leaves the dialog hidden.
        dialog.dismiss();
        advance(300);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void authorsCardFromTheAvatarChecksTheFollowAndAFollowThereSticks() throws Exception {
        // These fields make a signed-in user whose id "7" differs from the video's owner "u-1".
        com.valrirel.fangyan.AppGlobalInfor.sUserAccount.mobile = "13800000000";
        com.valrirel.fangyan.AppGlobalInfor.sUserAccount.user_id = "7";
        api.store(AppNetConfig.cancelFocusRecheckUrl, "0");
        // The intent comes from the app's own builder and the parsed VideoData, rather than from
        // the raw "video" extra.
        PlayerVodActivity vod = open(PlayerVodActivity.class, com.valrirel.fangyan.core.util.CommonUtil.buildPlayerIntent(
                RuntimeEnvironment.getApplication(), new com.valrirel.fangyan.http.data.VideoParser().parse(VOD)));
        // The player makes one follow check of its own when it opens, so the count is 1 before the
        // avatar tap.
        assertTrue(waitFor(() -> asked("/focus/check/") == 1)); // the player's own check
        shownDialog(vod).findViewById(R.id.video_avatar).performClick();
        android.widget.TextView focus = ShadowDialog.getLatestDialog().findViewById(R.id.tv_focus);
        // The author's card sends a second check and enables its button only when that check has
        // answered, so the test waits for both conditions.
        assertTrue(waitFor(() -> asked("/focus/check/") == 2 && focus.isEnabled()));
        assertEquals("关注", focus.getText().toString());

        // The stored answer changes before the click; after the click, the button's label moves
        // from the first text to the second.
        api.store(AppNetConfig.cancelFocusRecheckUrl, "1");
        focus.performClick();
        assertTrue(waitFor(() -> "已关注".equals(focus.getText().toString())));
        // The player's own follow button is disabled after the card's follow, so the card passed
        // the result on to the player.
        assertFalse(shownDialog(vod).findViewById(R.id.tv_video_focus).isEnabled()); // the player was told
        assertEquals(0, asked("/focus/cancel/"));
    }

    /** How many requests the app sent to the path (the test's own stores left out). */
    private long asked(String path) {
        // Each store is also a request to the api server, under "/_store/", so those are dropped.
        // The match is a substring test, so any request whose text holds the path is counted.
        return api.requests().stream().filter(r -> r.contains(path) && !r.contains("/_store/")).count();
    }

    // ---- the server's refusals, the video being tapped in a category's list ----

    /** The first view of the screen that shows the text, or null. */
    private static android.view.View find(android.app.Activity a, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        // The search covers the whole decor view, and the first match in traversal order wins.
        a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The player that a signed-in user's tap on the video (shown by its text) in the stand-in's list opens. */
    private <T extends FragmentActivity> T tappedInList(Class<T> cls, String categoryVideo, String text) {
        // Setting the mobile field makes the tap count as a signed-in user's.
        com.valrirel.fangyan.AppGlobalInfor.sUserAccount.mobile = "13800000000";
        // The list answer is a one-element array, so the list shows just the given video.
        api.store(AppNetConfig.API_GET_CATEGORY_VIDEOS, "[" + categoryVideo + "]");
        com.valrirel.fangyan.act.RoomActivity list = Robolectric.buildActivity(com.valrirel.fangyan.act.RoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.valrirel.fangyan.act.RoomActivity.class)
                        .putExtra("CATEGORY_ID", 675).putExtra("TITLE_NAME", "travel")).setup().get();
        // The item shows only after the list's answer arrives, so the test waits for its text
        // before tapping it.
        assertTrue(waitFor(() -> find(list, text) != null));
        find(list, text).performClick();
        // The tap starts the player through an intent, which open then runs and advances by 500
        // ms.
        return open(cls, org.robolectric.Shadows.shadowOf(list).getNextStartedActivity());
    }

    /** The dialog of the class once shown (the screens show theirs 500 ms after the answer). */
    private static Dialog shown(Class<? extends Dialog> cls) {
        assertTrue(waitFor(() -> {
            // Each poll advances 100 ms, so a dialog that is shown after a delay gets its turn to
            // appear.
            advance(100);
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return cls.isInstance(d) && d.isShowing();
        }));
        // The latest dialog is read again after the wait; no newer dialog has been shown in
        // between.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoThatTheServerSaysMustBePaidForAsksForThePay() {
        // The info request is answered with a refusal envelope instead of a video, so the screen
        // must act on that code.
        api.storeEnvelope(AppNetConfig.API_GET_VIDEO_INFO, "{\"code\":2010,\"reason\":\"pay first\"}");
        PlayerVodActivity screen = tappedInList(PlayerVodActivity.class, "{\"vid\":\"v-5\",\"vtype\":1,\"desc\":\"paid bridge\","
                + "\"pay_status\":{\"status\":3,\"amount\":\"8\"}}", "paid bridge");
        Dialog pay = shown(com.valrirel.fangyan.act.dialog.PayVodDialog.class);
        // The expected text is built from the same string resource with the amount "8" taken from
        // pay_status, so the check does not depend on the locale's wording.
        assertTrue(visibleTexts(pay.getWindow().getDecorView()).contains(screen.getString(R.string.task_pay_money_watch_video, "8")));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void payThatTheServerRefusesForLackOfBalanceOffersTheRecharge() {
        api.storeEnvelope(AppNetConfig.API_GET_VIDEO_INFO, "{\"code\":2010,\"reason\":\"pay first\"}");
        // The pay request is refused too; its err carries msg and desc, and both appear in the
        // confirm dialog.
        api.storeEnvelope(AppNetConfig.payUrl, "{\"code\":5102,\"reason\":\"balance\",\"err\":{\"msg\":\"3 coins left\",\"desc\":\"top up\"}}");
        tappedInList(PlayerVodActivity.class, "{\"vid\":\"v-5\",\"vtype\":1,\"desc\":\"paid bridge\","
                + "\"pay_status\":{\"status\":3,\"amount\":\"8\"}}", "paid bridge");
        shown(com.valrirel.fangyan.act.dialog.PayVodDialog.class).findViewById(R.id.btn_pay_vod_enter).performClick();
        Dialog balance = shown(com.valrirel.fangyan.act.dialog.ConfirmDialog.class);
        assertTrue(visibleTexts(balance.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("3 coins left", "top up")));
        // The pay request carries the vid of the tapped list item.
        assertEquals("v-5", api.lastParams(AppNetConfig.payUrl).get("vid"));
    }

    @Test
    public void liveThatTheServerLocksAsksForItsPassword() {
        // The same URL gets a refusal envelope and a plain video answer, stored in that order.
        api.storeEnvelope(AppNetConfig.API_GET_VIDEO_INFOS, "{\"code\":2015,\"reason\":\"password\"}");
        api.store(AppNetConfig.API_GET_VIDEO_INFOS, "{\"vid\":\"v-6\",\"vtype\":0,\"desc\":\"locked square\"}");
        PlayerLiveActivity screen = tappedInList(PlayerLiveActivity.class, "{\"vid\":\"v-6\",\"vtype\":0,\"desc\":\"square\","
                + "\"need_passwd\":1}", "square");
        Dialog password = shown(com.valrirel.fangyan.act.dialog.InputPSWDialog.class);
        // "locked square" appears only in the stored info answer, while the list item's desc is
        // "square", so the dialog's text comes from the server's video info.
        assertTrue(visibleTexts(password.getWindow().getDecorView()).contains("locked square"));
        assertFalse(screen.isFinishing());
    }
}
