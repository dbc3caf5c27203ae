/*
 * Opens the act dialogs that need the global account, network responses or other screens, each on
 * a fresh FragmentActivity host. Responses are stored per URL on the test's api before a dialog
 * opens. Sent requests are read back through lastParams, and the screens a dialog starts through
 * Robolectric's started-intent record. Results that arrive asynchronously are awaited with
 * waitFor, while those tied directly to a click are asserted at once.
 */
package com.valrirel.fangyan.act.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.TaskAnchorListActivity;
import com.valrirel.fangyan.act.model.RedPacket;
import com.valrirel.fangyan.activity.account.PhoneCheckActivity;
import com.valrirel.fangyan.activity.account.PhoneCheckActivitySecond;
import com.valrirel.fangyan.activity.shooting.LiveActivity;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The act dialogs that lean on the app's accounts, API and screens: each opens with its own layout
 * and does what its buttons say.
 */
public class ActHostedDialogsTest extends AppTestCase {

    /**
     * A FragmentActivity is used so that the DialogFragment test has a support fragment manager.
     * The plain dialogs work on it too.
     */
    private FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Pops the next intent that the activity started and returns its target class name, or null
     * when none is left. Each call consumes one intent, so a second call sees the next one.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Fills the global account with a mobile, a hardware id and user id 7. The user-info URL
     * stored in the self-detail test is formatted with that 7.
     */
    private static void logIn() {
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        AppGlobalInfor.sUserAccount.hw_id = "hw-1";
        AppGlobalInfor.sUserAccount.user_id = "7";
    }

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void userDetailDialogShowsTheUserTheStandInHolds() {
        // The user-info URL is formatted with the user id, so this body answers the dialog's
        // request for u1.
        api.store(String.format(AppNetConfig.userInfoUrl, "u1"), "{\"nick\":\"river fan\"}");
        UserDetailDialog dialog = new UserDetailDialog(host(), "u1");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("ID:u1", text(dialog, R.id.tv_idcard));
        // The ID label is set at once from the constructor argument, while the nick appears only
        // after the request returns, hence waitFor.
        assertTrue(waitFor(() -> "river fan".equals(text(dialog, R.id.user_nick))));
        dialog.findViewById(R.id.dialog_user_detail_root).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reportDialogSendsTheChosenReason() {
        ReportDialog dialog = new ReportDialog(host(), "v-9");
        dialog.show();
        dialog.findViewById(R.id.dialog_report_tv_sex).performClick();
        // Tapping a reason closes the dialog at once, but the report request arrives later. The
        // test therefore waits for its parameters, then checks the reason constant and the vid
        // that was passed in.
        assertFalse(dialog.isShowing());
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.API_REPORT_VIDEO) != null));
        assertEquals(ReportDialog.REPORT_SEX, api.lastParams(AppNetConfig.API_REPORT_VIDEO).get("reason"));
        assertEquals("v-9", api.lastParams(AppNetConfig.API_REPORT_VIDEO).get("vid"));
    }

    @Test
    public void checkPhoneDialogOpensPhoneSignInAndSendsTheWeChatCode() {
        FragmentActivity a = host();
        CheckPhoneDialog dialog = CheckPhoneDialog.getInstance(a);
        dialog.show();
        assertTrue(dialog.isShowing());
        // The user asks WeChat for a sign-in, and WeChat answers with the code.
        installWeChat();
        // With WeChat installed, the button starts the WeChat entry activity. The broadcast that
        // follows carries the code back, and the dialog sends it in a login-with-code request.
        dialog.findViewById(R.id.btn_wx).performClick();
        assertEquals("com.valrirel.fangyan.wxapi.WXEntryActivity", next(a));
        a.sendBroadcast(new Intent("com.ACTION_WX_LOGIN").putExtra("EXTRA_CODE", "wx-7"));
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.loginWithCodeUrl) != null
                && api.lastParams(AppNetConfig.loginWithCodeUrl).containsValue("wx-7")));

        // The dialog is shown again so that the phone button can be pressed, which starts phone
        // sign-in and closes the dialog.
        dialog.show();
        dialog.findViewById(R.id.btn_phone).performClick();
        assertEquals(PhoneCheckActivity.class.getName(), next(a));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void secondCheckPhoneDialogOpensThePhoneCheck() {
        FragmentActivity a = host();
        SecondCheckPhoneDialog dialog = new SecondCheckPhoneDialog(a, true);
        dialog.show();
        dialog.findViewById(R.id.btn_phone).performClick();
        assertEquals(PhoneCheckActivitySecond.class.getName(), next(a));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pleaseShootingDialogOpensTheAnchorListForASingleTask() {
        logIn();
        FragmentActivity a = host();
        PleaseShootingDialog dialog = new PleaseShootingDialog();
        dialog.show(a.getSupportFragmentManager(), PleaseShootingDialog.FRAG_TAG);
        // show() on a DialogFragment only queues a transaction. Running the pending transactions
        // creates the dialog now, so getDialog() is not null.
        a.getSupportFragmentManager().executePendingTransactions();
        dialog.getDialog().findViewById(R.id.tv_single_task).performClick();
        assertEquals(TaskAnchorListActivity.class.getName(), next(a));
    }

    @Test
    public void shootingModeDialogStartsLiveShooting() {
        logIn();
        FragmentActivity a = host();
        // Camera and storage permissions are granted up front, so the live choice goes straight to
        // LiveActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShootingModeDialog dialog = new ShootingModeDialog(a, true, null);
        dialog.show();
        dialog.findViewById(R.id.shooting_mode_live).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(LiveActivity.class.getName(), next(a));
    }

    @Test
    public void enterLiveRoomDialogStartsTheRoom() {
        final boolean[] started = {false};
        EnterLiveRoomDialog dialog = new EnterLiveRoomDialog(host(), true);
        dialog.setClickStartListener(new EnterLiveRoomDialog.ClickStartListener() {
            @Override
            public void onStart() {
                started[0] = true;
            }

            @Override
            public void onBack() {
            }
        });
        dialog.show();
        dialog.findViewById(R.id.btn_start).performClick();
        assertTrue(started[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void redPacketDialogShowsThePacketAndConfirmsIt() {
        RedPacket packet = new RedPacket();
        packet.nick = "carol";
        // The money view contains the bonus, 2.5, and the sender view contains the nick.
        packet.bonus = 2.5;
        RedPacketDialog dialog = new RedPacketDialog(host());
        dialog.showRedPacket(packet);
        assertTrue(text(dialog, R.id.red_packet_tv_from).contains("carol"));
        assertTrue(text(dialog, R.id.red_packet_tv_money).contains("2.5"));
        dialog.findViewById(R.id.red_packet_tv_iknown).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void meSimpleDetailDialogShowsTheUserFromTheStandIn() {
        logIn();
        // The body gives fans 3 and focus 4. The fans view must read exactly "3" once the nick has
        // loaded.
        api.store(String.format(AppNetConfig.userInfoUrl, "7"), "{\"nick\":\"me-nick\",\"signature\":\"hello\",\"fans\":3,\"focus\":4}");
        MeSimpleDetailDialog dialog = new MeSimpleDetailDialog(host());
        dialog.show();
        assertTrue(waitFor(() -> "me-nick".equals(text(dialog, R.id.tv_userNick))));
        assertEquals("3", text(dialog, R.id.tv_fans));
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void userSimpleDetailDialogShowsTheUserFromTheStandIn() {
        api.store(String.format(AppNetConfig.userInfoUrl, "12"), "{\"nick\":\"dave\",\"signature\":\"hi\"}");
        UserSimpleDetailDialog dialog = new UserSimpleDetailDialog(host(), "12", true, false);
        dialog.show();
        assertTrue(waitFor(() -> "dave".equals(text(dialog, R.id.tv_userNick))));
    }

    @Test
    public void anchorMutesTheUserOnConfirm() {
        // The last flag is true and a group id is set. The mute press opens a further confirm
        // dialog, and its right button sends the gag request with user_id 12.
        UserSimpleDetailDialog dialog = new UserSimpleDetailDialog(host(), "12", true, true);
        dialog.setGroupID("g1");
        dialog.show();
        dialog.findViewById(R.id.tv_jinyan).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.gagAddUrl) != null));
        assertEquals("12", api.lastParams(AppNetConfig.gagAddUrl).get("user_id"));
    }

    @Test
    public void inputPasswordDialogShowsTheVideoAndCancels() {
        final boolean[] cancelled = {false};
        VideoData video = new VideoData();
        video.vid = "v-1";
        video.desc = "locked room";
        InputPSWDialog dialog = new InputPSWDialog(host());
        // The video is set before show(), and the title view shows its desc. The finish button
        // calls cancel on the listener.
        dialog.setData(video);
        dialog.setPasswordListener(new InputPSWDialog.InputPSWListener() {
            @Override
            public void correctPassword(String password) {
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        });
        dialog.show();
        assertEquals("locked room", text(dialog, R.id.psw_title));
        dialog.findViewById(R.id.psw_finish).performClick();
        assertTrue(cancelled[0]);
    }

    @Test
    public void sendRedPacketDialogOpensTheSendForm() {
        SendRedPacketDialog dialog = new SendRedPacketDialog(host(), true);
        dialog.show();
        assertTrue(dialog.findViewById(R.id.sendView).getVisibility() == View.VISIBLE);
        // A tap on the background view does not close this dialog.
        dialog.findViewById(R.id.bg_click).performClick();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void shootingModeChatDialogClosesOnItsCloseButton() {
        ShootingModeChatDialog dialog = new ShootingModeChatDialog(host(), true);
        dialog.show();
        // The buttons fly out by animation. After the clock moves 1000, the three words are laid
        // out, in order and not overlapping, and after a further 2000 the closing animation has
        // ended and the dialog is gone.
        advance(1000);
        // Once the buttons have flown out, each shows its word.
        assertEquals(java.util.Arrays.asList("直播", "录制", "关闭"), ReadableDialogsTest.words(dialog));
        dialog.findViewById(R.id.iv_close).performClick();
        advance(2000);
        assertFalse(dialog.isShowing());
    }
}
