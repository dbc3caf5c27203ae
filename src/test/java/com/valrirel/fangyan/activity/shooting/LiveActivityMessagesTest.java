package com.valrirel.fangyan.activity.shooting;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The anchor's live screen, opened from the shooting launcher's live mode and started from its
 * setting step, as a user does; the live message server's messages for its live show on it.
 */
public class LiveActivityMessagesTest extends AppTestCase {

    /**
     * The user opens the live screen from the shooting launcher, keeps the cover of an earlier live
     * and taps start on the setting step, then on the share step: the screen joins its live's group.
     */
    private LiveActivity goLive() throws Exception {
        ShootingScreensTest.addBackCamera();
        ServicePartTest.bindBackend();
        ShootingScreensTest.giveVideoViewsTheirThread();
        UploadTest.storeUploadGrant(api);
        api.store(AppNetConfig.API_LIVE_START, "{\"vid\":\"v-9\",\"url\":\"rtmp://127.0.0.1/live/v-9\"}");
        File cover = new File(LivePrepareSettingFragment.saveDir, "last.png");
        cover.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cover);
        Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        new SPUtils(SPUtils.getUserSPName(), RuntimeEnvironment.getApplication()).put("KEY_LIVE_PRE_COVER", cover.getPath());

        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonUtil.lunchShooting(caller, true);
        final LiveActivity screen = openScreen(LiveActivity.class, shadowOf(caller).getNextStartedActivity());
        awaitLiveHeartbeat();
        screen.findViewById(R.id.btn_start_1).performClick();
        assertTrue(waitFor(() -> screen.findViewById(R.id.btn_start) != null));
        screen.findViewById(R.id.btn_start).performClick();
        assertTrue(waitFor(() -> live.hasMembers("v-9")));
        return screen;
    }

    /** Viewers coming and going show as the count, a line in the messages and the count asked about on leaving; the task's income shows on its panel. */
    @Test
    public void viewersAndTaskIncomeShowOnTheLiveScreen() throws Exception {
        final LiveActivity screen = goLive();
        final TextView people = (TextView) screen.findViewById(R.id.video_people);
        final TextView income = (TextView) screen.findViewById(R.id.task_income);
        live.sendToGroup("v-9", 769, "{\"vid\":\"v-9\",\"uid\":\"u-2\",\"nick\":\"ann\",\"total\":3}");
        assertTrue(waitFor(() -> "3".equals(people.getText().toString())));
        assertTrue(visibleTexts(screen).contains("ann " + screen.getString(R.string.msg_join_group)));
        live.sendToGroup("v-9", 770, "{\"vid\":\"v-9\",\"uid\":\"u-2\",\"total\":2}");
        assertTrue(waitFor(() -> "2".equals(people.getText().toString())));
        live.sendToGroup("v-9", 1284, "{\"vid\":\"v-9\",\"income\":\"12.50\"}");
        assertTrue(waitFor(() -> "12.50".equals(income.getText().toString()) && income.isShown()));

        screen.onBackPressed();
        assertEquals(screen.getString(R.string.live_exit2) + 2 + screen.getString(R.string.live_exit3),
                visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
    }

    /** After the live shuts down, the pause panel's restart starts it again: its start is reported anew. */
    @Test
    public void thePausePanelsRestartStartsTheLiveAgain() throws Exception {
        final LiveActivity screen = goLive();
        screen.handleShutdownCommand();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_pause_panel).getVisibility());
        screen.findViewById(R.id.live_restart).performClick();
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.API_VIDEO_START) != null
                && "0".equals(api.lastParams(AppNetConfig.API_VIDEO_START).get("first_call"))));
    }

    /** A forced stop shows its tip with the server's words, and its return ends the screen. */
    @Test
    public void aForcedStopShowsItsTipAndEndsTheScreen() throws Exception {
        final LiveActivity screen = goLive();
        live.sendToGroup("v-9", 785, "{\"group_id\":\"v-9\",\"msg\":\"stopped by the service\"}");
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        android.widget.PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip instanceof TipsForceStopLivingComplete && tip.isShowing());
        assertEquals("stopped by the service",
                ((TextView) tip.getContentView().findViewById(R.id.tv_warnMsg)).getText().toString());
        tip.getContentView().findViewById(R.id.btn_return).performClick();
        assertTrue(screen.isFinishing());
    }
}
