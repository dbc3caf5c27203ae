/*
 * Robolectric tests that open each act screen and check its views, its requests and the activities
 * it starts. A screen is opened either directly with an intent or through the tap or static start
 * call a user would make. Replies are stored per URL in advance through api.store, or
 * api.storeEnvelope for a reply's envelope, and asked and lastParams read back which URLs were
 * requested and with which parameters. Checks that depend on a reply go through waitFor, and shows
 * lets a frame pass before it scans the visible text. logIn fills the shared static account, so
 * tests needing a signed-in user call it before opening a screen; several tests change a stored
 * reply, then pause and resume the screen so it loads again.
 */
package com.valrirel.fangyan.act;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.frag.AccountFragment;
import com.valrirel.fangyan.act.frag.HomePagerFragment;
import com.valrirel.fangyan.act.frag.MenuMoneyFragment;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFileDao;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.ShellUtils;
import com.valrirel.fangyan.http.BaseApi;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The act screens: each opens with its own layout, asks the API stand-in for its data, shows what
 * the stand-in holds and does what its buttons say.
 */
public class ActScreensTest extends AppTestCase {

    /**
     * Builds the screen and runs it through setup(), so it is created, started and resumed before
     * the test touches its views. A null extras gets a fresh Intent; otherwise the caller's intent
     * is reused and only its target class is set on it.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent extras) {
        Intent i = extras == null ? new Intent() : extras;
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The screen that the given start call opens from a plain host screen. */
    private static <T extends Activity> T started(Class<T> cls, java.util.function.Consumer<Activity> start) {
        // A plain Activity hosts the call, so the static startActivity helpers run exactly as a
        // real caller would use them. The intent they record is then used to build the target
        // screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        return Robolectric.buildActivity(cls, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so a second call sees the
     * next one or null. Returns the started class name, or null when nothing was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Matches a substring of any visible text, so a row that joins several fields still matches
     * one of them.
     */
    private static boolean shows(Activity a, String text) {
        // lets a frame pass so that lists lay out their rows
        advance(20);
        // Returns on the first text that contains the wanted string; an empty screen gives false.
        for (String t : visibleTexts(a)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A URL counts as asked once lastParams holds any parameters for it; a URL never requested
     * gives null.
     */
    private boolean asked(String appUrl) {
        return api.lastParams(appUrl) != null;
    }

    private static void logIn() {
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        AppGlobalInfor.sUserAccount.hw_id = "hw-1";
        AppGlobalInfor.sUserAccount.user_id = "7";
    }

    // ---- start path ----

    @Test
    public void splashOpensTheGuideOnTheFirstRun() {
        SplashActivity a = open(SplashActivity.class, null);
        // peekNextStartedActivity leaves the intent queued, so next(a) on the following line can
        // still take it.
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(UserGuideActivity.class.getName(), next(a));
        // The splash screen must also finish itself, so back does not return to it.
        assertTrue(a.isFinishing());
    }

    @Test
    public void splashGoesToTheMainScreenOnceTheGuideWasSeen() {
        // Marks the guide as seen under the same preferences file and key that the guide test
        // reads back, which sends the splash screen to the main screen instead.
        new SPUtils("SP_GUIDE", RuntimeEnvironment.getApplication()).put("KEY_APP_GUIDE", true);
        SplashActivity a = open(SplashActivity.class, null);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), next(a));
        // On this path the splash screen also requests the start-up info.
        assertTrue(asked(AppNetConfig.startUpInfoUrl));
    }

    @Test
    public void guideLastPageEntersTheMainScreenAndIsNotShownAgain() {
        UserGuideActivity a = open(UserGuideActivity.class, null);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.pager);
        // Five pages, so index 4 is the last one.
        assertEquals(5, pager.getAdapter().getCount());
        // Passing false jumps to the page without a smooth scroll, so advance(100) is enough for
        // it to settle.
        pager.setCurrentItem(4, false);
        advance(100);
        View last = pager.getChildAt(pager.getChildCount() - 1);
        // The pager's child order need not follow page order, so every child is clicked; only the
        // last page's click is expected to start the main screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertEquals(MainActivity.class.getName(), next(a));
        // Entering from the last page must store the seen flag, which the splash screen reads on
        // later runs.
        assertTrue((Boolean) new SPUtils("SP_GUIDE", a).get("KEY_APP_GUIDE", false));
        assertNotNull(last);
    }

    @Test
    public void adPageSkipsToTheMainScreen() {
        // An empty image URL is enough for the screen to open; the test only needs its skip bar.
        AdvActivity a = open(AdvActivity.class, new Intent().putExtra("imgUrl", ""));
        a.findViewById(R.id.cp_bar).performClick();
        assertEquals(MainActivity.class.getName(), next(a));
        // Skipping also finishes the ad screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void mainScreenShowsHomeAndSwitchesToTheMoneyPage() {
        MainActivity a = open(MainActivity.class, null);
        advance(500);
        // The home fragment sits in frame_content once the screen has settled.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof HomePagerFragment);
        a.findViewById(R.id.img_menubar_right).performClick();
        // The tap commits a fragment transaction; running pending transactions makes
        // findFragmentById see the money fragment.
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_monery) instanceof MenuMoneyFragment);
        // The money frame and the content frame swap visibility: one shows while the other is
        // GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame_monery).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.frame_content).getVisibility());
    }

    // ---- lists that show what the stand-in holds ----

    @Test
    public void taskListShowsTheTasksOfTheStandIn() {
        api.store(AppNetConfig.recordTaskListUrl,
                "{\"tasks\":[{\"type\":\"2\",\"task_id\":\"31\",\"price\":\"5\",\"desc\":\"film the bridge\",\"sender_nick\":\"alice\",\"create_time\":1}]}");
        // The stored reply carries one task, whose description and sender nick must both reach the
        // list.
        TaskListActivity a = open(TaskListActivity.class, null);
        assertTrue(waitFor(() -> shows(a, "film the bridge")));
        assertTrue(shows(a, "alice"));
    }

    /** The main screen once its home view (by id) was tapped. */
    private static MainActivity tapOnHome(int viewId) {
        // ServicePartTest.bindBackend runs before the main screen opens, so the home page finds
        // what it binds ready.
        ServicePartTest.bindBackend();
        MainActivity main = open(MainActivity.class, null);
        advance(500);
        // Taps the view inside the home fragment's own layout, then runs its pending transactions
        // so any fragment change is applied.
        main.getSupportFragmentManager().findFragmentById(R.id.frame_content).getView().findViewById(viewId).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /** The screen that the given screen started, opened from its intent. */
    private static <T extends Activity> T next(Class<T> cls, Activity from) {
        // Consumes the intent that the from-screen started, so each call moves on to the next
        // started screen.
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void releasedTaskRecordsShowTheStandInsTasks() {
        logIn();
        api.store(AppNetConfig.releaseTaskRecordsUrl,
                "{\"tasks\":[{\"type\":\"2\",\"task_id\":\"32\",\"price\":\"6\",\"desc\":\"film the tower\",\"receiver_nick\":\"carl\",\"create_time\":1}]}");
        // home, "please shoot", then the records of the tasks the user released
        MainActivity main = tapOnHome(R.id.tv_please_shooting);
        // The home tap opens a dialog; its record icon leads on to the released task records.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_please_shooting_record).performClick();
        ReleaseTaskRecordActivity a = next(ReleaseTaskRecordActivity.class, main);
        assertTrue(waitFor(() -> shows(a, "film the tower")));
        assertTrue(shows(a, "carl"));
        // The first request asks for page "1".
        assertEquals("1", api.lastParams(AppNetConfig.releaseTaskRecordsUrl).get("page"));
    }

    @Test
    public void moreDatesOfTheHomeShowTheStandInsWaitingAnchors() {
        logIn();
        api.store(AppNetConfig.waitAppointmentAnchorsUrl,
                "{\"Users\":[{\"user_id\":\"8\",\"nick\":\"dora\",\"desc\":\"drone pilot\",\"auth_desc\":\"pro\",\"price\":\"30\"}]}");
        // The more-dates view on home starts the anchor list, which loads the waiting anchors
        // stored above.
        TaskAnchorListActivity a = next(TaskAnchorListActivity.class, tapOnHome(R.id.tv_more_date));
        assertTrue(waitFor(() -> shows(a, "dora")));
        assertTrue(shows(a, "drone pilot"));
        // The list also shows the more_date string.
        assertTrue(shows(a, a.getString(R.string.more_date)));
    }

    @Test
    public void expertAnchorScreenAsksForAnchors() {
        TaskExpertAnchorActivity a = open(TaskExpertAnchorActivity.class, null);
        // Only the request is checked; the back button on the common title bar must then finish
        // the screen.
        assertTrue(waitFor(() -> asked(AppNetConfig.waitAppointmentAnchorsUrl)));
        a.findViewById(R.id.common_title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void myPrizeTasksShowTheStandInsRecords() {
        logIn();
        // This URL's reply is a bare JSON array, not an object with a list field.
        api.store(AppNetConfig.getPrizeTaskRecordsUrl, "[{\"id\":3,\"title\":\"river clean\",\"abst\":\"a\",\"money\":\"9\"}]");
        PrizeTaskMeActivity a = open(PrizeTaskMeActivity.class, null);
        assertTrue(waitFor(() -> shows(a, "river clean")));
        // The common title bar shows the task_me_task_title string.
        assertEquals(a.getString(R.string.task_me_task_title), ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
    }

    @Test
    public void prizeTaskDetailsMoreArrowListsTheStandInsWinners() {
        logIn();
        String three = "[{\"user_id\":1,\"user_nick\":\"u1\"},{\"user_id\":2,\"user_nick\":\"u2\"},{\"user_id\":3,\"user_nick\":\"u3\"}]";
        // Both URLs are formatted with "12", the same id passed to startActivity below, so the
        // screen's requests find these replies. The details reply carries three level_3_users, and
        // with them the more arrow is expected to become visible.
        api.store(String.format(AppNetConfig.getTaskDetailsUrl, "12"), "{\"title\":\"harbour\",\"status\":\"end\",\"level_3_users\":" + three + "}");
        api.store(String.format(AppNetConfig.getLevelUsersUrl, "12"),
                "[{\"user_id\":5,\"user_nick\":\"erin\",\"award\":\"100 coins\",\"award_value\":\"9\",\"award_level\":1}]");
        PrizeTaskDetailsActivity details = started(PrizeTaskDetailsActivity.class, h -> PrizeTaskDetailsActivity.startActivity(h, 12));
        // The arrow's visibility is set from the details reply, so the test waits for it before
        // clicking.
        assertTrue(waitFor(() -> details.findViewById(R.id.iv_award_more).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.iv_award_more).performClick();
        // The arrow starts the award screen, which loads the level users stored above.
        PrizeTaskAwardActivity a = next(PrizeTaskAwardActivity.class, details);
        assertTrue(waitFor(() -> shows(a, "erin")));
        assertTrue(shows(a, "100 coins"));
    }

    @Test
    public void prizeTaskDetailsSecondTabLabelsAPaidVideoWithItsPrice() {
        logIn();
        // A tall phone, so the video rows below the task's head are on screen.
        RuntimeEnvironment.setQualifiers("h1200dp");
        api.store(String.format(AppNetConfig.getTaskDetailsUrl, "12"), "{\"title\":\"harbour\"}");
        String videos = String.format(AppNetConfig.getCategoryVideosUrl, "12");
        // The first tab loads a locked live entry; the test only waits for it to show before
        // moving on.
        api.store(videos, "[{\"vid\":\"l1\",\"vtype\":0,\"need_passwd\":1,\"lock_status\":1,\"desc\":\"locked live\"}]");
        PrizeTaskDetailsActivity details = started(PrizeTaskDetailsActivity.class, h -> PrizeTaskDetailsActivity.startActivity(h, 12));
        assertTrue(waitFor(() -> shows(details, "locked live")));
        // The reply is replaced before the tab is tapped, so the second tab's request gets the
        // paid clip instead of the first list.
        api.store(videos, "[{\"vid\":\"v2\",\"vtype\":1,\"desc\":\"paid clip\",\"pay_status\":{\"status\":3,\"amount\":\"5\"}}]");
        details.findViewById(R.id.btn_tab2).performClick();
        assertTrue(waitFor(() -> shows(details, "paid clip")));
        // The row's corner label draws the price.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888));
        details.findViewById(R.id.lean_Text).draw(canvas);
        // Exactly one text draw is expected: the price label, formatted from pay_status.amount "5"
        // with task_detail_kb.
        assertEquals(1, shadowOf(canvas).getTextHistoryCount());
        assertEquals(details.getString(R.string.task_detail_kb, "5"), shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void prizeTaskDetailsKeepsALateAwardPageOutOfTheOtherTab() throws Exception {
        logIn();
        RuntimeEnvironment.setQualifiers("h1200dp");
        api.store(String.format(AppNetConfig.getTaskDetailsUrl, "12"), "{\"title\":\"harbour\"}");
        String videos = String.format(AppNetConfig.getCategoryVideosUrl, "12");
        api.store(videos, "[{\"vid\":\"a1\",\"vtype\":1,\"desc\":\"first prize clip\"}]");
        PrizeTaskDetailsActivity details = started(PrizeTaskDetailsActivity.class, h -> PrizeTaskDetailsActivity.startActivity(h, 12));
        assertTrue(waitFor(() -> shows(details, "first prize clip")));
        // The award tab asks for its next page (a pull up); the user opens the other tab before
        // that reply is in.
        api.store(videos, "[{\"vid\":\"a2\",\"vtype\":1,\"desc\":\"second prize clip\"}]");
        // Calls the screen's video loader directly, as a pull up on the award tab would.
        details.getVideo();
        // Polls every 20 ms, up to 250 times (about 5 s), until a request for page "2" has been
        // seen. Only then is the other tab's reply stored, so the award page request is already
        // out.
        for (int i = 0; i < 250 && !"2".equals(api.lastParams(videos).get("page")); i++) {
            Thread.sleep(20);
        }
        // Stored after the page-2 request, so the tab opened next gets its own list.
        api.store(videos, "[{\"vid\":\"b1\",\"vtype\":1,\"desc\":\"other clip\"}]");
        details.findViewById(R.id.btn_tab2).performClick();
        assertTrue(waitFor(() -> shows(details, "other clip")));
        // The award tab's late page must not show up in the tab now open.
        assertFalse(shows(details, "second prize clip"));
    }

    @Test
    public void prizeTaskScreenListsThePrizeTasks() {
        api.store(AppNetConfig.getPrizeTaskListUrl, "[{\"id\":4,\"title\":\"city at night\",\"money\":\"20\"}]");
        PrizeTaskActivity a = open(PrizeTaskActivity.class, null);
        // The title comes from prize_task_title, checked before any reply is in.
        assertEquals(a.getString(R.string.prize_task_title), ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
        assertTrue(waitFor(() -> shows(a, "city at night")));
    }

    @Test
    public void systemNotifyAsksForTheNotices() {
        logIn();
        SystemNotifyActivity a = open(SystemNotifyActivity.class, null);
        // The title check follows the request, since both belong to the same opened screen.
        assertTrue(waitFor(() -> asked(AppNetConfig.systemNotifyUrl)));
        assertEquals(a.getString(R.string.msg_center_notify), ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
    }

    @Test
    public void systemNotifyShowsANoticeWithAnActionButNoItem() {
        logIn();
        // The notice has an action but no item; its row text is expected to join uname and action
        // with a space.
        api.store(AppNetConfig.systemNotifyUrl, "{\"msgs\":[{\"id\":5,\"uname\":\"bob\",\"action\":\"followed you\",\"t\":1700000000}]}");
        SystemNotifyActivity a = open(SystemNotifyActivity.class, null);
        assertTrue(waitFor(() -> shows(a, "bob followed you")));
    }

    @Test
    public void roomScreenAsksForItsCategoryVideos() {
        // The title is taken from the TITLE_NAME extra; the CATEGORY_ID extra travels to the video
        // request.
        RoomActivity a = open(RoomActivity.class, new Intent().putExtra("CATEGORY_ID", 675).putExtra("TITLE_NAME", "travel"));
        assertEquals("travel", ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
        assertTrue(waitFor(() -> api.requests().size() > 0 && asked(AppNetConfig.API_GET_CATEGORY_VIDEOS)));
    }

    @Test
    public void searchSendsTheKeywordToBothTabs() {
        SearchActivity a = open(SearchActivity.class, null);
        ((EditText) a.findViewById(R.id.et_content)).setText("sunset");
        a.findViewById(R.id.btn_search).performClick();
        assertTrue(waitFor(() -> asked(AppNetConfig.searchAnchorsUrl) && asked(AppNetConfig.searchVideosUrl)));
        // The keyword goes out in the "k" parameter.
        assertEquals("sunset", api.lastParams(AppNetConfig.searchAnchorsUrl).get("k"));
    }

    // ---- account, IM and other screens ----

    @Test
    public void accountScreenHostsTheAccountPage() {
        AccountActivity a = open(AccountActivity.class, null);
        // Runs the pending transaction that adds the account page, so findFragmentById sees it.
        a.getSupportFragmentManager().executePendingTransactions();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(f instanceof AccountFragment);
        // Back on this screen finishes it.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anchorAuthNeedsTheRealNameFirst() {
        AnchorAuthActivity a = open(AnchorAuthActivity.class, null);
        // Tapping auth with the name field left empty shows a toast instead of going on.
        a.findViewById(R.id.btn_auth).performClick();
        // The toast's view is a TextView here, so its text can be read directly.
        TextView toast = (TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        assertEquals(a.getString(R.string.auth_need_name), toast.getText().toString());
    }

    @Test
    public void attestationScreenShowsTheRealNameForm() {
        AttestastionNameActivity a = open(AttestastionNameActivity.class, null);
        // Waits until the real-name field exists before checking the title.
        assertTrue(waitFor(() -> a.findViewById(R.id.edt_true_name) != null));
        assertEquals(a.getString(R.string.attestastion_title), ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
    }

    @Test
    public void checkNetworkStartsTheCheck() {
        CheckNetworkActivity a = open(CheckNetworkActivity.class, null);
        assertEquals(a.getString(R.string.check_network_title), ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
        a.findViewById(R.id.btn_checkNet).performClick();
        // After the tap the button carries some text; its exact wording is not checked.
        assertFalse(((TextView) a.findViewById(R.id.btn_checkNet)).getText().toString().isEmpty());
    }

    @Test
    public void checkNetworkCommandThatWritesMuchToItsErrorsStillEnds() throws Exception {
        java.util.concurrent.FutureTask<ShellUtils.CommandResult> run = new java.util.concurrent.FutureTask<ShellUtils.CommandResult>(
                () -> ShellUtils.execCommand("yes unreachable | head -n 20000 >&2; echo done", false));
        // Runs the command on its own daemon thread, so a command that never ends cannot keep the
        // JVM alive.
        Thread t = new Thread(run);
        t.setDaemon(true);
        t.start();
        // get with a timeout throws TimeoutException after 20 s instead of blocking the test
        // forever.
        ShellUtils.CommandResult result = run.get(20, java.util.concurrent.TimeUnit.SECONDS);
        // Each collected line is expected to end in "\r\n".
        assertEquals("done\r\n", result.successMsg);
        // "unreachable\r\n" is 13 characters, so 20000 lines give 260000: every line must be kept.
        assertEquals(20000 * "unreachable\r\n".length(), result.errorMsg.length());
    }

    @Test
    public void imSettingAsksWhetherTheUserIsBlockedAndBlocksOnConfirm() {
        logIn();
        // The user to check and block comes in through the ACTION_USERID extra.
        IMSettingActivity a = open(IMSettingActivity.class, new Intent().putExtra("ACTION_USERID", "42"));
        // Opening the screen asks whether that user is already blocked.
        assertTrue(waitFor(() -> asked(AppNetConfig.queryIsBlackUrl)));
        a.findViewById(R.id.btn_to_black).performClick();
        // The right button of the confirm dialog sends the block request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(waitFor(() -> asked(AppNetConfig.addToBlacklistUrl)));
    }

    @Test
    public void conversationListOpens() {
        ConversationListActivity a = open(ConversationListActivity.class, null);
        // Only checks that the screen gets through setup and has a content view.
        assertNotNull(a.findViewById(android.R.id.content));
    }

    @Test
    public void videoMapLocatesAndShowsTheVideosNearby() {
        // The reply holds two videos near the point set below.
        api.store(AppNetConfig.API_GET_MAP_NEXT_SERCH, "[{\"vid\":\"v1\",\"latitude\":31.2,\"longitude\":121.4},"
                + "{\"vid\":\"v2\",\"latitude\":31.3,\"longitude\":121.5}]");
        // The location comes from this system property; the finally block clears it, so later
        // tests do not see it.
        System.setProperty("stubs.location", "31.23,121.47");
        try {
            MainActivity main = open(MainActivity.class, null);
            advance(500);
            java.util.ArrayList<View> label = new java.util.ArrayList<View>();
            // The entry is found by its label text; its icon sits under the same parent and gets
            // the click.
            main.getWindow().getDecorView().findViewsWithText(label, "地图", View.FIND_VIEWS_WITH_TEXT);
            ((View) label.get(0).getParent()).findViewById(R.id.iv_item_icon).performClick();
            VideoMapActivity a = Robolectric.buildActivity(VideoMapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            a.findViewById(R.id.ib_loc).performClick();
            // The count in the expected text equals the two entries in the stored reply.
            assertTrue(waitFor(() -> shows(a, "附近有 2 个直播")));
            // The request's latitude is the first number of the system property.
            assertEquals("31.23", api.lastParams(AppNetConfig.API_GET_MAP_NEXT_SERCH).get("latitude"));
        } finally {
            System.clearProperty("stubs.location");
        }
    }

    @Test
    public void personalVideosAreAskedFromTheStandIn() {
        logIn();
        PersonalVideoActivity a = open(PersonalVideoActivity.class, null);
        assertEquals(a.getString(R.string.title_video), ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
        // The title is checked first; the user video request follows on opening.
        assertTrue(waitFor(() -> asked(AppNetConfig.userVideosUrl)));
    }

    @Test
    public void copyrightScreenListsTheUploadsAndTheStandInsVideos() throws Exception {
        logIn();
        ServicePartTest.bindBackend();
        // A 4096-byte file of zeros stands in as the clip's file on disk. Its duration of 5000 ms
        // is served by ShadowMediaMetadataRetriever, so addFragment with 5000 accepts it.
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        RecordFile record = new RecordFile(false);
        assertTrue(record.addFragment(clip.getAbsolutePath(), 5000));
        // userId and devId equal the values logIn sets.
        record.userId = "7";
        record.devId = "hw-1";
        record.userAvatar = "";
        record.description = "harbour at dawn";
        // insert returns the new row id, which is positive when the row was written.
        assertTrue(RecordFileDao.getInstance(RuntimeEnvironment.getApplication()).insert(record) > 0);
        // The server's video list is stored apart from the local upload.
        api.store(BaseApi.videoListUrl, "[{\"vid\":\"v1\",\"desc\":\"river at dusk\"}]");
        CopyrightActivity a = open(CopyrightActivity.class, null);
        assertTrue(waitFor(() -> shows(a, "river at dusk")));
        // Both the server video and the local record must show on the one screen.
        assertTrue(shows(a, "harbour at dawn"));
    }

    @Test
    public void multiTaskDetailAsksForTheTask() {
        logIn();
        api.store(AppNetConfig.multiTaskDetailUrl,
                "{\"desc\":\"film the square\",\"price\":\"5\",\"sender_id\":8,\"sender_nick\":\"eve\",\"sender_avatar\":\"\",\"type\":\"3\",\"is_ended\":0}");
        MultiTaskDetailActivity a = started(MultiTaskDetailActivity.class, h -> MultiTaskDetailActivity.startActivity(h, "55"));
        assertTrue(waitFor(() -> asked(AppNetConfig.multiTaskDetailUrl)));
        assertNotNull(a);
    }

    @Test
    public void appointmentTaskDetailAsksForTheTask() {
        logIn();
        api.store(AppNetConfig.appointmentTaskDetailUrl, "{\"common\":{\"user_id\":\"8\",\"avatar\":\"\",\"nick\":\"eve\",\"task_desc\":\"film the square\",\"task_duration\":\"10\",\"task_type\":\"1\",\"total_price\":\"5\",\"verify\":\"0\"}}");
        AmTaskDetailActivity a = started(AmTaskDetailActivity.class, h -> AmTaskDetailActivity.startActivity(h, "66", true));
        assertTrue(waitFor(() -> asked(AppNetConfig.appointmentTaskDetailUrl)));
        assertNotNull(a);
    }

    /** Which of the views (by id) the user sees, as 1 (shown) or 0 each. */
    private static String seen(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(a.findViewById(id).isShown() ? '1' : '0');
        }
        return out.toString();
    }

    @Test
    public void taskDetailShowsOnlyThePanelOfItsState() {
        logIn();
        ServicePartTest.bindBackend();
        // The shared start of each detail reply, left open at status so each step can close it
        // with its own state.
        String task = "\"common\":{\"user_id\":\"8\",\"avatar\":\"\",\"nick\":\"eve\",\"task_desc\":\"film the pier\","
                + "\"task_duration\":\"10\",\"task_type\":\"1\",\"total_price\":\"5\",\"verify\":\"0\",\"status\":";
        // The list reply holds the one task the test taps.
        api.store(AppNetConfig.recordTaskListUrl,
                "{\"tasks\":[{\"type\":\"1\",\"task_id\":\"41\",\"price\":\"5\",\"desc\":\"film the pier\",\"sender_nick\":\"eve\",\"create_time\":1}]}");
        // The first detail reply has status FROZEN.
        api.store(AppNetConfig.appointmentTaskDetailUrl, "{" + task + "\"FROZEN\"},\"expire_time\":1700000000}");
        // The user taps the task in the task list.
        TaskListActivity list = open(TaskListActivity.class, null);
        assertTrue(waitFor(() -> shows(list, "film the pier")));
        java.util.ArrayList<View> row = new java.util.ArrayList<View>();
        list.getWindow().getDecorView().findViewsWithText(row, "film the pier", View.FIND_VIEWS_WITH_TEXT);
        View item = row.get(0);
        // Climbs from the text view to the first parent that has a click listener, which is the
        // row itself.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // The controller is kept so the screen can be paused and resumed after each reply change.
        org.robolectric.android.controller.ActivityController<AmTaskDetailActivity> c = Robolectric.buildActivity(
                AmTaskDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        AmTaskDetailActivity a = c.get();
        // one view of each part: waiting (1), taken with its video (2), words only (3), offline
        int[] parts = {R.id.tv_task_time, R.id.tv_desc, R.id.tv_task_msg, R.id.btn_refresh};
        // Waiting for its anchor: only status 1's panel.
        assertTrue(waitFor(() -> "1000".equals(seen(a, parts))));
        // task_detail_msg1 formatted with "10", the task_duration from the reply.
        assertTrue(shows(a, "film the pier") && shows(a, a.getString(R.string.task_detail_msg1, "10")));
        // An anchor took it: only status 2's panel, with its video's words.
        api.store(AppNetConfig.appointmentTaskDetailUrl, "{" + task + "\"DOING\"},"
                + "\"anchor_info\":{\"anchor_id\":\"9\",\"anchor_nick\":\"dora\",\"anchor_avatar\":\"\",\"anchor_verify\":\"0\"},"
                + "\"live_info\":{\"live_duration\":\"60\",\"income\":\"3\",\"vid\":\"v9\",\"vid_cover\":\"\",\"vid_title\":\"pier at noon\"}}");
        // Pausing and resuming makes the screen ask again, and the new DOING reply is read.
        c.pause().resume();
        assertTrue(waitFor(() -> "0100".equals(seen(a, parts))));
        // The taken panel shows the video title and the anchor nick from the new reply.
        assertTrue(shows(a, "pier at noon") && shows(a, "dora"));
        // Cancelled: only status 3's words.
        api.store(AppNetConfig.appointmentTaskDetailUrl, "{" + task + "\"CANCEL\"}}");
        // Same reload, now with status CANCEL.
        c.pause().resume();
        assertTrue(waitFor(() -> "0010".equals(seen(a, parts))));
        assertTrue(shows(a, a.getString(R.string.task_detail_cancel_msg2)));
        // The video words from the DOING reply must be gone.
        assertFalse(shows(a, "pier at noon"));
        // Offline: only the network panel with its refresh button.
        goOffline(a);
        assertTrue(waitFor(() -> "0001".equals(seen(a, parts))));
        // The task words are gone too.
        assertFalse(shows(a, "film the pier"));
        assertTrue(shows(a, a.getString(R.string.act_refresh)));
    }

    @Test
    public void vodTaskDetailAsksForTheTask() {
        logIn();
        api.store(AppNetConfig.amVodTaskDetailUrl, "{\"common\":{\"user_id\":\"8\",\"avatar\":\"\",\"nick\":\"eve\",\"task_desc\":\"film the square\",\"task_duration\":\"10\",\"task_type\":\"1\",\"total_price\":\"5\",\"verify\":\"0\"}}");
        AmVodTaskDetailActivity a = started(AmVodTaskDetailActivity.class, h -> AmVodTaskDetailActivity.startActivity(h, "77", true));
        // Only the request is checked here; the screen itself must exist.
        assertTrue(waitFor(() -> asked(AppNetConfig.amVodTaskDetailUrl)));
        assertNotNull(a);
    }

    @Test
    public void vodTaskDetailShowsItsSenderAFrozenTaskNoAnchorTookYet() {
        logIn();
        // user_id "7" equals the signed-in user, so the viewer is the task's sender; anchor and
        // video_info are empty.
        api.store(AppNetConfig.amVodTaskDetailUrl, "{\"common\":{\"user_id\":\"7\",\"avatar\":\"\",\"nick\":\"me\",\"task_desc\":\"film the square\",\"task_duration\":\"10\",\"task_type\":\"2\",\"total_price\":\"5\",\"verify\":\"0\",\"status\":\"FROZEN\"},\"anchor\":[],\"video_info\":[]}");
        AmVodTaskDetailActivity a = started(AmVodTaskDetailActivity.class, h -> AmVodTaskDetailActivity.startActivity(h, "77", true));
        assertTrue(waitFor(() -> shows(a, "film the square")));
        // ly_detail_status3 is the panel that must be visible for this state.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_detail_status3).getVisibility());
    }

    @Test
    public void vodTaskDetailShowsTheTimeOfAVideoApprovedToday() {
        logIn();
        // The audit time is the current second, so the approval falls on today.
        long audit = System.currentTimeMillis() / 1000;
        api.store(AppNetConfig.amVodTaskDetailUrl, "{\"common\":{\"user_id\":\"8\",\"avatar\":\"\",\"nick\":\"eve\",\"task_desc\":\"film the square\",\"task_duration\":\"10\",\"task_type\":\"2\",\"total_price\":\"5\",\"verify\":\"0\",\"status\":\"FINISH\"},"
                + "\"anchor\":[],\"video_info\":[{\"user_id\":\"8\",\"nick\":\"eve\",\"vid\":\"v1\",\"duration\":10,\"audit_time\":" + audit + "}]}");
        AmVodTaskDetailActivity a = started(AmVodTaskDetailActivity.class, h -> AmVodTaskDetailActivity.startActivity(h, "77", true));
        TextView date = (TextView) a.findViewById(R.id.tv_vod_date);
        // The same instant as HH:mm:ss in the default time zone; for a video approved today only
        // the time is shown.
        String today = new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(audit * 1000));
        assertTrue(waitFor(() -> today.equals(date.getText().toString())));
    }

    @Test
    public void conversationScreensNeedASignIn() {
        // Only create() runs, before logIn, so the screen finishes itself at once.
        ConversationActivity a = Robolectric.buildActivity(ConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ConversationActivity.class).putExtra(ConversationActivity.ACTION_TARGETID, "9")).create().get();
        assertTrue(a.isFinishing());
        logIn();
        // The user info URL is formatted with the target id "9".
        api.store(String.format(AppNetConfig.userInfoUrl, "9"), "{\"nick\":\"bob\",\"avatar\":\"http://127.0.0.1/a.png\"}");
        ConversationDynamicFragmentActivity b = open(ConversationDynamicFragmentActivity.class,
                new Intent().putExtra("ACTION_TARGET_ID", "9").putExtra("ACTION_TITLE", "bob"));
        // tv_title takes the ACTION_TITLE extra.
        assertEquals("bob", ((TextView) b.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void chatMessagesGoOutWithTheKeywordsStarred() {
        logIn();
        api.store(String.format(AppNetConfig.userInfoUrl, "9"), "{\"nick\":\"bob\",\"avatar\":\"http://127.0.0.1/a.png\"}");
        // a row of the message list opens the conversation
        ConversationActivity a = started(ConversationActivity.class, h -> ConversationActivity.startActivity(h, "bob", "9"));
        java.util.ArrayList<View> send = new java.util.ArrayList<View>();
        // The send button is found by its text; the input box is the first child of the same
        // parent.
        a.getWindow().getDecorView().findViewsWithText(send, "发送", View.FIND_VIEWS_WITH_TEXT);
        EditText box = (EditText) ((android.view.ViewGroup) send.get(0).getParent()).getChildAt(0);
        // Two messages are sent: one with a word to mask and one without.
        box.setText("you are stupid");
        send.get(0).performClick();
        box.setText("hello there");
        send.get(0).performClick();
        // The first message is expected with its keyword replaced by "***", the second unchanged.
        assertTrue(waitFor(() -> shows(a, "you are ***") && shows(a, "hello there")));
        assertFalse(shows(a, "stupid"));
    }

    @Test
    public void videoDetailAsksForTheVideoItWasGiven() {
        VideoDetailActivity a = open(VideoDetailActivity.class, new Intent().putExtra("data", "v-3"));
        // The video id from the "data" extra goes out as "vids".
        assertTrue(waitFor(() -> asked(AppNetConfig.getVideo132Url)));
        assertEquals("v-3", api.lastParams(AppNetConfig.getVideo132Url).get("vids"));
        a.findViewById(R.id.act_video_detail_btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoDetailShareWaitsForTheVideo() {
        // Opened with only the video's id, as from a trade; share is tapped before the video is known.
        VideoDetailActivity a = open(VideoDetailActivity.class, new Intent().putExtra("data", "v-3"));
        // Only the id is known when share is tapped, so no dialog may open yet.
        a.findViewById(R.id.act_video_detail_btn_share).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoDetailKeepsPullUpAfterOlderCommentsCame() {
        // %d is the comment id: 2 for the first page, then 1 for the older comment.
        String comments = "[{\"id\":%d,\"senderNick\":\"n\",\"content\":\"word\"}]";
        api.store(BaseApi.danmuUrl, String.format(comments, 2));
        VideoDetailActivity a = open(VideoDetailActivity.class, new Intent().putExtra("data", "v-3"));
        com.handmark.pulltorefresh.library.PullToRefreshListView list =
                (com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.act_video_detail_list_comments);
        // The list wraps its adapter in a HeaderViewListAdapter; the wrapped one is kept so its
        // count tracks new rows.
        android.widget.Adapter held = ((android.widget.HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        assertTrue(waitFor(() -> held.getCount() == 1));
        // The user pulls up and an older comment comes: there may be more before it.
        api.store(BaseApi.danmuUrl, String.format(comments, 1));
        // Calls the pull-up handler directly, as a pull up on the list would.
        a.onPullUpToRefresh(list);
        assertTrue(waitFor(() -> held.getCount() == 2));
        // Mode.BOTH keeps pull up on after the older comment, since more may come before it.
        assertEquals(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH, list.getMode());
    }

    private static int rowOf(Activity a, int id) {
        // Returns the visibility of the view's parent, that is, of the whole row around it.
        return ((View) a.findViewById(id).getParent()).getVisibility();
    }

    @Test
    public void videoDetailHidesOnlyTheRowsItsTradeAndOwnerLeaveOut() {
        logIn();
        // The test also gives the account an auth_id.
        AppGlobalInfor.sUserAccount.auth_id = "a1";
        // The trade info URL: the trade base with "info/" after it.
        String trade = AppNetConfig.tradeBaseUrl + "info/";
        api.store(BaseApi.videoListUrl, "[{\"vid\":\"v1\",\"desc\":\"river at dusk\",\"vpublic\":1}]");
        api.store(AppNetConfig.getVideo132Url, "[{\"vid\":\"v1\",\"desc\":\"river at dusk\",\"addr\":\"old bridge\",\"owner\":\"7\",\"auther\":\"8\",\"vpublic\":1}]");
        // The first trade reply is refused through its envelope; its code and reason are given as
        // they stand.
        api.storeEnvelope(trade, "{\"code\":3001,\"reason\":\"NO_TRADE\"}");
        // The user opens the video's detail from the copyright list's operations.
        CopyrightActivity list = open(CopyrightActivity.class, null);
        assertTrue(waitFor(() -> shows(list, "river at dusk")));
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                list.findViewById(R.id.video_list)).getRefreshableView();
        // Clicks the operations icon only on the row whose texts include the video's description.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (visibleTexts(rows.getChildAt(i)).contains("river at dusk")) {
                rows.getChildAt(i).findViewById(R.id.video_op).performClick();
            }
        }
        // The first option of the operations dialog opens the video's detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.copyright_video_op_1).performClick();
        org.robolectric.android.controller.ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(
                VideoDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        VideoDetailActivity a = c.get();
        // The trade info is refused: only the award row goes; the owner is not the author, so the
        // copyright row stays.
        assertTrue(waitFor(() -> shows(a, "old bridge") && rowOf(a, R.id.act_video_detail_tv_award_info) == View.GONE));
        assertTrue(shows(a, "river at dusk"));
        assertEquals(View.VISIBLE, rowOf(a, R.id.act_video_detail_img_copyrightor));
        // The sale row also stays.
        assertEquals(View.VISIBLE, rowOf(a, R.id.act_video_detail_tv_sale_money));

        // Back on the screen, the video is on sale and its owner is its author: only the copyright
        // row goes.
        api.storeEnvelope(trade, "{\"code\":0}");
        api.store(trade, "{\"trade_id\":\"t-1\",\"current_price\":\"5\",\"like_income\":2}");
        // owner and auther are now both "7".
        api.store(AppNetConfig.getVideo132Url, "[{\"vid\":\"v1\",\"desc\":\"river at dusk\",\"addr\":\"old bridge\",\"owner\":\"7\",\"auther\":\"7\",\"vpublic\":1}]");
        // Resuming makes the screen ask again for the video and the trade.
        c.pause().resume();
        assertTrue(waitFor(() -> rowOf(a, R.id.act_video_detail_img_copyrightor) == View.GONE
                && rowOf(a, R.id.act_video_detail_tv_award_info) == View.VISIBLE));
        // price_format formatted with "5", the current_price of the trade.
        assertTrue(shows(a, "old bridge") && shows(a, a.getString(R.string.price_format, "5")));

        // Tapping the price row asks to confirm the purchase at the trade's price.
        a.findViewById(R.id.act_video_detail_layout_sale).performClick();
        // Lets the dialog open before its texts are read.
        advance(100);
        // The dialog's text is diacover_confirm_pay formatted with the same price "5".
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(a.getString(R.string.diacover_confirm_pay, "5")));
    }
}
