/*
 * Opens dialogs from the screens and adapter code that open them, then lays out each dialog window
 * to read its words. The words helper measures the window's content to the screen size and
 * collects the shown words through wordsApart, which fails on overlap. showsLoading builds on
 * words to check that a loading icon holds an animation and has a real size. Each test signs in,
 * stores the server answers, opens the screen, triggers the dialog and picks it up through
 * ShadowDialog.getLatestDialog.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.CopyrightActivity;
import com.valrirel.fangyan.act.PersonalVideoActivity;
import com.valrirel.fangyan.act.adapter.MessageAdapter;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.http.BaseApi;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.weldevel.base.utils.http.HttpConnectManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dialogs that showed nothing or English placeholders, opened from the code that opens them:
 * they show their words in Chinese, none drawn over another.
 */
public class ReadableDialogsTest extends AppTestCase {

    private static void logIn() {
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        AppGlobalInfor.sUserAccount.hw_id = "hw-1";
        AppGlobalInfor.sUserAccount.user_id = "7";
    }

    /** Lays the dialog's window out on the screen and gives its shown words; fails where two overlap. */
    public static List<String> words(Dialog d) {
        ViewGroup root = (ViewGroup) d.findViewById(android.R.id.content);
        DisplayMetrics dm = d.getContext().getResources().getDisplayMetrics();
        // The width is exactly the screen width, while the height may be at most the screen
        // height, so a short dialog keeps its own height. Laying out at the origin gives each view
        // real bounds before wordsApart compares them.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return wordsApart(root);
    }

    /** The loading icon shows the loading animation and has its place in the laid-out window. */
    private static void showsLoading(Dialog d, int iconId) {
        assertTrue(d.isShowing());
        // Called for its layout and overlap check; the returned list is not used. After layout the
        // icon must have a nonzero size, and its drawable must be a frame animation.
        words(d);
        ImageView icon = (ImageView) d.findViewById(iconId);
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
    }

    @Test
    public void recordTaskShowsTheLoadingAnimationWhileItIsSent() {
        logIn();
        api.store(AppNetConfig.userTaskInfoUrl, "{\"user_id\":\"u1\",\"price\":5,\"available\":1}");
        // the app has been asking its servers before the user opens someone's page
        HttpConnectManager.getInstance(RuntimeEnvironment.getApplication());
        UserDetailActivity a = Screens.open(UserDetailActivity.class,
                new Intent().putExtra(UserDetailActivity.EXTRA_USER, "u1")).get();
        View send = a.findViewById(R.id.schedule_record);
        // The send button turns on only once the stored task info has loaded.
        assertTrue(waitFor(send::isEnabled));
        ((EditText) a.findViewById(R.id.et_record_task_desc)).setText("拍桥头");
        send.performClick();
        // The send press opens a confirm dialog first. Its right button sends the task, and the
        // latest dialog after that is the loading one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();

        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof AmTaskLoadingDialog);
        showsLoading(loading, R.id.iv_loading_ic);
        // the answer closes it
        assertTrue(waitFor(() -> !loading.isShowing()));
    }

    @Test
    public void anotherUsersRedPacketShowsTheLoadingAnimationWhileItIsChecked() {
        logIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InNewRedPacket packet = new InNewRedPacket();
        packet.uid = "8";
        packet.nick = "eve";
        packet.title = "好运";
        packet.token = "tk-1";
        packet.avatar = "";
        MessageAdapter adapter = new MessageAdapter(host);
        // addData must return true for the packet. getView with no convertView or parent builds
        // row 0, and tapping its take area on a packet from uid 8, not the signed-in 7, starts the
        // check.
        assertTrue(adapter.addData(packet));
        View row = adapter.getView(0, null, null);
        row.findViewById(R.id.ry_take_anchor_bg).performClick();

        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof RedPacketLoadingDialog);
        showsLoading(loading, R.id.iv_loading);
        // the answer closes it
        assertTrue(waitFor(() -> !loading.isShowing()));
    }

    @Test
    public void copyrightVideoShowsItsOwnFourOperations() {
        logIn();
        api.store(BaseApi.videoListUrl, "[{\"vid\":\"v1\",\"desc\":\"river at dusk\",\"vpublic\":1}]");
        CopyrightActivity a = Screens.open(CopyrightActivity.class, null).get();
        assertTrue(waitFor(() -> {
            advance(20);
            return visibleTexts(a).contains("river at dusk");
        }));
        // The stored list holds one video, so the op button found on the screen is that video's.
        a.findViewById(R.id.video_op).performClick();

        Dialog ops = ShadowDialog.getLatestDialog();
        assertTrue(ops instanceof CopyrightVideoOpDialog);
        assertEquals(Arrays.asList("详情", "重命名", "隐藏", "删除"), words(ops));
    }

    @Test
    public void personalVideoShowsItsOwnThreeOperations() {
        logIn();
        api.store(AppNetConfig.userVideosUrl, "[{\"vid\":\"v2\",\"desc\":\"harbour\",\"vpublic\":0,\"owner\":\"7\",\"auther\":\"7\"}]");
        PersonalVideoActivity a = Screens.open(PersonalVideoActivity.class, null).get();
        assertTrue(waitFor(() -> {
            advance(20);
            return visibleTexts(a).contains("harbour");
        }));
        a.findViewById(R.id.video_op).performClick();

        Dialog ops = ShadowDialog.getLatestDialog();
        assertTrue(ops instanceof PersonalVideoOpDialog);
        assertEquals(Arrays.asList("重命名", "显示", "删除"), words(ops));
    }
}
