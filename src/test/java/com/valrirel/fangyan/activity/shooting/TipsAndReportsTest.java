/*
 * Checks that the shooting-side popups, dialogs and report screens each end their host the way the
 * user expects. Most tests inflate a popup's layout into a bare FragmentActivity, show it, press
 * its button and then check that the host is finishing. Server-backed cases store a JSON answer in
 * api before the screen opens, then check the request log or the last parameters sent. Every test
 * relies on the backend binding done in the @Before method.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label and report screens, the popups shown over the shooting and player screens, the
 * confirm dialogs and the network receiver.
 */
public class TipsAndReportsTest extends AppTestCase {

    /** The screens talk to the backend service, bound here as bindService would. */
    @Before
    public void bindBackend() {
        ServicePartTest.bindBackend();
    }

    /**
     * The minimal video record used as the "video" extra for the report and player screens, with
     * vid v-1 and owner u-1.
     */
    private static final String VOD = "{\"vid\":\"v-1\",\"owner\":\"u-1\",\"vtype\":\"1\"}";

    /**
     * A bare, fully set-up FragmentActivity to host each popup, so that its isFinishing() shows
     * whether the popup closed its host.
     */
    private static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The layout is inflated with a null parent, so its root's layout params are not applied; the
     * popups under test are given this detached view.
     */
    private static View inflate(Activity a, int layout) {
        return LayoutInflater.from(a).inflate(layout, null);
    }

    @Test
    public void labelScreenShowsItsLabelsAndBackLeaves() {
        // With no extras the label screen still places a LabelFragment in fl_base_root; the back
        // control then finishes it.
        LabelActivity screen = Robolectric.buildActivity(LabelActivity.class).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fl_base_root)
                instanceof LabelFragment);
        screen.findViewById(R.id.id_label_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reportIsSentOnceTheCommitTipIsClosed() {
        // Without the "video" extra the screen cancels at once (see the next test), so the extra
        // is what lets the commit path run.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("video", VOD);
        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class, i).setup().get();
        screen.findViewById(R.id.commit).performClick();
        // commitTips is a private field and is read by reflection. After commit the tip shows, but
        // the screen has not finished yet.
        CommitTipsPopup tips = ReflectionHelpers.getField(screen, "commitTips");
        assertTrue(tips.isShowing());
        assertFalse(screen.isFinishing());

        // Closing the tip is what ends the screen: the tip hides, the screen finishes, and the
        // result is RESULT_OK.
        tips.getContentView().performClick();
        assertFalse(tips.isShowing());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // the report, the reason checked on the screen, is what the screen commits
        int reason = ((android.widget.RadioGroup) screen.findViewById(R.id.reports)).getCheckedRadioButtonId();
        // The log must hold exactly one "report commit: <id>" line, where id is the radio button
        // checked in the reports group, so the report is committed once and carries the shown
        // reason.
        assertEquals(1, org.robolectric.shadows.ShadowLog.getLogsForTag("ReportActivity").stream()
                .filter(l -> l.msg.endsWith("report commit: " + reason)).count());
    }

    @Test
    public void reportScreenWithoutAVideoCancels() {
        // The intent has no "video" extra, so setup ends with the screen finishing and
        // RESULT_CANCELED.
        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void popupsShowOverTheScreenAndCloseOnTheirButtons() {
        // the player's share menu item: the more popup over the player, closed by its cancel button
        api.store(AppNetConfig.API_GET_VIDEO_INFO, "{\"vid\":\"v-1\",\"owner\":\"u-1\",\"auther\":\"u-1\",\"vtype\":\"1\",\"desc\":\"street\"}");
        api.store(AppNetConfig.getBarrListUrl, "[]");
        PlayerVodActivity player = openScreen(PlayerVodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerVodActivity.class).putExtra("video", VOD));
        // onMenuClick takes a view. A new View given the menu_share id is passed, since the click
        // is handled by that view's id.
        View share = new View(player);
        share.setId(R.id.menu_share);
        player.onMenuClick(share);
        assertTrue(player.moreTips.isShowing());
        player.moreTips.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(player.moreTips.isShowing());

        // a live task stopped by the user: the rating popup over the task player; OK sends the rating
        String live = "{\"task_id\":\"t-1\",\"user_id\":\"u-1\",\"task_type\":\"live\",\"status\":\"1\"}";
        TaskPlayerActivity task = openScreen(TaskPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskPlayerActivity.class).putExtra("task", live));
        // Back on the task player shows a confirm dialog tagged "confirm". Its commit is
        // asynchronous, so pending transactions are run before the dialog is looked up.
        task.onBackPressed();
        task.getSupportFragmentManager().executePendingTransactions();
        ((TastConfirmDialogFragment) task.getSupportFragmentManager().findFragmentByTag("confirm")).getDialog()
                .findViewById(R.id.btn_task_ok).performClick();
        // tipsRating is read by reflection; the confirm's OK button is what brings it up, titled
        // with R.string.rating.
        TipsRating rating = ReflectionHelpers.getField(task, "tipsRating");
        assertTrue(rating.isShowing());
        assertEquals(task.getString(R.string.rating), ((TextView) rating.getContentView().findViewById(R.id.title)).getText().toString());
        ((android.widget.RatingBar) rating.getContentView().findViewById(R.id.rate)).setRating(4);
        // With 4 stars set, OK hides the popup, finishes the task player and sends the rating in
        // the background.
        rating.getContentView().findViewById(R.id.ok).performClick();
        assertFalse(rating.isShowing());
        assertTrue(task.isFinishing());
        // The POST to /task/rate must carry task_id t-1 from the task extra and star 4 from the
        // bar; waitFor is used because it arrives after the screen has already finished.
        assertTrue(waitFor(() -> api.requests().stream().anyMatch(r -> r.startsWith("POST ")
                && r.contains("/task/rate") && r.contains("\"task_id\":\"t-1\"") && r.contains("\"star\":4"))));
    }

    @Test
    public void completionPopupsLeaveTheScreen() {
        FragmentActivity a = host();
        // This popup finishes its host on dismiss itself, with no button pressed.
        TipsComplete complete = new TipsComplete(a, inflate(a, R.layout.tips_complete_share));
        complete.showAtCenter(a.getWindow().getDecorView());
        complete.dismiss();
        assertTrue(a.isFinishing());

        FragmentActivity b = host();
        View shot = inflate(b, R.layout.tips_shooting_complete);
        // The return button finishes the host; the popup is shown first, at the centre of the
        // decor view.
        new TipsShootingComplete(b, shot).showAtCenter(b.getWindow().getDecorView());
        shot.findViewById(R.id.btn_return).performClick();
        assertTrue(b.isFinishing());

        FragmentActivity c = host();
        View stopped = inflate(c, R.layout.tips_force_stopliving_complete);
        // This popup is never shown: setWarnMessage writes straight into tv_warnMsg, and the
        // return button still finishes the host.
        TipsForceStopLivingComplete forced = new TipsForceStopLivingComplete(c, stopped);
        forced.setWarnMessage("stopped");
        assertEquals("stopped", ((TextView) stopped.findViewById(R.id.tv_warnMsg)).getText().toString());
        stopped.findViewById(R.id.btn_return).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void liveCompletionShowsTheLiveEndFigures() {
        // The live-finish answer carries a fans block with total 3 and one person, which is what
        // makes layout_fans visible.
        api.store(AppNetConfig.API_ACT_VIDEO_LIVE_FINISH, "{\"fans\":{\"total\":3,\"people\":{\"user_id\":\"u-2\",\"nick\":\"Fan\"}}}");
        FragmentActivity a = host();
        View shot = inflate(a, R.layout.tips_shooting_complete);
        // setVideoId alone, without showing the popup, sends the request; the id goes out as the
        // group_id parameter.
        new TipsShootingComplete(a, shot).setVideoId("g-1");
        assertTrue(waitFor(() -> shot.findViewById(R.id.layout_fans).getVisibility() == View.VISIBLE));
        assertEquals("g-1", api.lastParams(AppNetConfig.API_ACT_VIDEO_LIVE_FINISH).get("group_id"));
    }

    @Test
    public void uploadTipShowsWhatIsLeftToSend() {
        FragmentActivity a = host();
        // 10000000 bytes in total, of which 4000000 are already uploaded.
        RecordFile file = new RecordFile(true);
        file.size = 10000000;
        file.uploadSize = 4000000;
        // The first argument is null, and the dialog is shown through the host's fragment manager;
        // the commit is run so getDialog() has its views.
        TipsUpload tips = new TipsUpload(null, a, file);
        tips.show(a.getSupportFragmentManager(), "upload");
        a.getSupportFragmentManager().executePendingTransactions();
        String text = ((TextView) tips.getDialog().findViewById(R.id.tv_task_msg)).getText().toString();
        // The expected figure comes from the same FileUtil.parseFileSize the app uses, so the test
        // does not depend on its format; the whole text is printed on failure.
        assertTrue(text, text.contains(com.valrirel.fangyan.core.util.FileUtil.parseFileSize(6002048)));
    }

    @Test
    public void networkMonitorTellsItsCallbacksUntilUnregistered() {
        final List<Integer> types = new ArrayList<Integer>();
        // The monitor is built on the application context, and broadcasts sent there reach it.
        NetworkMonitor monitor = new NetworkMonitor(RuntimeEnvironment.getApplication());
        monitor.addCallback(new NetworkMonitor.Callback() {
            @Override
            public void onNetworkChanged(int networkType) {
                types.add(networkType);
            }
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered only once the clock moves on, so 10 ms is advanced before
        // counting calls.
        advance(10);
        assertEquals(1, types.size());
        // The callback gets the same type that getNetworkType reads for the application at that
        // moment.
        assertEquals(NetworkMonitor.getNetworkType(RuntimeEnvironment.getApplication()), (int) types.get(0));

        // After unregister a second broadcast adds nothing, and the count stays at 1.
        monitor.unregister();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(10);
        assertEquals(1, types.size());
    }
}
