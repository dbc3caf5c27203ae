/*
 * Tests the live room screen. One test joins a room from the room list, then pushes group messages
 * through live. It checks the viewer count, the user grid's director badge, the message box, the
 * liver's nick and the closing dialog. The other test creates a room on the prepare screen. It
 * needs an upload grant and a cropped cover from the camera, goes through EnterLiveRoomDialog, and
 * checks that a typed comment reaches the room's group. Both tests rely on @Before having bound
 * the backend and stored the shared replies. It also sets the static AppGlobalInfor.sUserAccount,
 * which every screen reads.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.LiveRoomPrepareActivity;
import com.valrirel.fangyan.act.adapter.LiveRoomAdapter;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomList;
import com.valrirel.fangyan.http.LiveRoomApi;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live room: its room dialog over the video, with the pager of room pages, joined to its room's
 * group on the live message server (the stand-in), whose messages update it.
 */
public class LiveRoomScreenTest extends AppTestCase {

    /** The screens talk to the backend service, bound here as bindService would. */
    @Before
    public void bindBackend() {
        // The backend, the video views' thread and a back camera must be in place before any room
        // screen is opened.
        ServicePartTest.bindBackend();
        ShootingScreensTest.giveVideoViewsTheirThread();
        ShootingScreensTest.addBackCamera();
        // A free red packet count of 0 is stored because the room screens also ask for it.
        api.store(AppNetConfig.myFreeRedPacketsUrl, "{\"count\":0}");
        // The room's current player, whose stream the room plays.
        api.store(LiveRoomApi.curPlayerUrl, "{\"vid\":\"v-7\",\"url\":\"rtmp://127.0.0.1/live/v-7\","
                + "\"uid\":\"u-7\",\"nick\":\"liver\",\"total\":0}");
        // sUserAccount is static, so its fields are set anew before each test. user_id u-1 is the
        // "me" entry in the first test's user list.
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        AppGlobalInfor.sUserAccount.hw_id = "hw-1";
        AppGlobalInfor.sUserAccount.user_id = "u-1";
    }

    /**
     * Lets JSON be written with single quotes inside Java strings, for example {'rid':7} becomes
     * {"rid":7}. Every apostrophe is swapped, so values must not contain one.
     */
    private static String json(String quoted) {
        return quoted.replace('\'', '"');
    }

    private void send(int type, String body) throws Exception {
        // Every message is sent to group g-7 with group_id g-7 and vid v-7 already set, and body
        // must be the remaining fields without braces. The assert fails the test as soon as
        // sendToGroup returns false.
        assertTrue(live.sendToGroup("g-7", type, json("{'group_id':'g-7','vid':'v-7'," + body + "}")));
    }

    /** The nicks in the room's user grid that show the director (master) badge. */
    private static List<String> directors(LiveRoomActivity room) {
        // Only grid children currently laid out are read, so a user scrolled out of the grid would
        // be missed.
        GridView grid = (GridView) room.preparePage.findViewById(R.id.gv_lr_user);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A user counts as director only while their cell's iv_director badge is VISIBLE. All
            // of that cell's visible texts, that is the nick, are collected.
            if (grid.getChildAt(i).findViewById(R.id.iv_director).getVisibility() == View.VISIBLE) {
                out.addAll(visibleTexts(grid.getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void roomFromTheListShowsWhatItsGroupsMessagesSay() throws Exception {
        // detailUrl names g-7 as the room's group, so that is the group the screen joins.
        api.store(LiveRoomApi.detailUrl, json("{'rid':7,'room_name':'hall','group':'g-7','user_count':3}"));
        api.store(LiveRoomApi.enterUrl, json("{'vid':'v-7','url':'rtmp://127.0.0.1/live/v-7'}"));
        // Of the three users, only u-7 has master 1, so the first check expects "liver" as the
        // only director.
        api.store(LiveRoomApi.usersUrl, json("[{'uid':'u-7','nick':'liver','avatar':'','live':1,'master':1},"
                + "{'uid':'u-2','nick':'sam','avatar':''},{'uid':'u-1','nick':'me','avatar':''}]"));
        // A viewer joins the room from the room list.
        LiveRoomList hall = new LiveRoomList();
        hall.rid = 7;
        hall.room_name = "hall";
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // joinRoom on an adapter holding a single room starts the room screen from the list
        // activity, as a tap in the list would.
        new LiveRoomAdapter(list, Collections.singletonList(hall)).joinRoom();
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), i.getComponent().getClassName());
        LiveRoomActivity room = openScreen(LiveRoomActivity.class, i);
        Dialog d = room.playerDialog;
        // The room is shown inside playerDialog, and its pager must be the RoomPager class.
        assertTrue(d.isShowing() && d.findViewById(R.id.room_pager) instanceof RoomPager);
        // No message is sent until the screen is a member of g-7, so none of them can arrive
        // before it is listening.
        awaitGroupMember("g-7");
        TextView people = (TextView) room.preparePage.findViewById(R.id.people);
        TextView liver = (TextView) room.detailPage.findViewById(R.id.nick);
        assertTrue(waitFor(() -> directors(room).equals(Arrays.asList("liver"))));

        // A notice, and a user coming in.
        send(1536, "'type':1,'msg':'be kind'");
        send(1537, "'uid':'u-8','nick':'newbie'");
        // The adapter is captured once and read again in each poll. getView with a null
        // convertView builds a fresh row for the newest message.
        ListAdapter rows = room.detailPage.messageBox.getAdapter();
        // After the join for u-8 the count reads 4 watching out of 4. The matching leave further
        // down brings the watching part back to 3 while the total stays 4.
        assertTrue(waitFor(() -> "4 人在看，共 4 人".equals(people.getText().toString())));
        assertTrue(visibleTexts(room.preparePage).contains("newbie"));
        assertTrue(waitFor(() -> visibleTexts(rows.getView(rows.getCount() - 1, null, room.detailPage.messageBox))
                .contains("be kind")));
        // sam becomes the liver (the server now names sam as the room's current player), then the master.
        api.store(LiveRoomApi.curPlayerUrl, json("{'vid':'v-7','url':'rtmp://127.0.0.1/live/v-7','uid':'u-2','nick':'sam'}"));
        send(1539, "'uid':'u-2','nick':'sam','url':'rtmp://127.0.0.1/live/v-7'");
        send(1540, "'uid':'u-2','nick':'sam'");
        // Both conditions are polled together: sam is the liver's nick on the detail page and the
        // only director in the grid.
        assertTrue(waitFor(() -> "sam".equals(liver.getText().toString())
                && directors(room).equals(Arrays.asList("sam"))));
        // The newcomer leaves; the room closes.
        send(1538, "'uid':'u-8','nick':'newbie'");
        assertTrue(waitFor(() -> "3 人在看，共 4 人".equals(people.getText().toString())));
        assertFalse(visibleTexts(room.preparePage).contains("newbie"));
        // The closing reason must show as text in the latest dialog.
        send(1541, "'reason':'closed by the master'");
        assertTrue(waitFor(() -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("closed by the master")));
    }

    @Test
    public void roomStartedOnThePrepareScreenJoinsItsGroupAndSendsATypedComment() throws Exception {
        // The app server's grant for the cover's upload, and the room it creates.
        api.store(AppNetConfig.URL_SERVER_TIME, "{\"sostime\":" + System.currentTimeMillis() / 1000 + "}");
        api.store(AppNetConfig.URL_QINIU_BUCKET, json("{'videobucket':'v','picbucket':'p','logbucket':'l'}"));
        // The policy is URL-safe Base64 of JSON whose scope is the picture bucket "p" and whose
        // deadline is 3600 seconds ahead. That keeps the grant unexpired during the test.
        String policy = Base64.getUrlEncoder().encodeToString(json("{'scope':'p','deadline':"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes());
        // The upload token has the form ak:sign:policy, with the encoded policy as its last part.
        api.store(AppNetConfig.URL_QINIU_ACCESS_TOKEN, json("{'uploadToken':'ak:sign:" + policy + "'}"));
        api.store(LiveRoomApi.createRoomUrl, json("{'rid':9,'name':'my room','vid':'v-9','url':'rtmp://127.0.0.1/live/v-9'}"));
        // This room's group is g-9. need_passwd is 1 for this room.
        api.store(LiveRoomApi.detailUrl, json("{'rid':9,'room_name':'my room','group':'g-9','need_passwd':1}"));
        api.store(LiveRoomApi.enterUrl, json("{'vid':'v-9','url':'rtmp://127.0.0.1/live/v-9'}"));
        LiveRoomPrepareActivity prepare = openScreen(LiveRoomPrepareActivity.class, null);
        ((TextView) prepare.findViewById(R.id.et_RoomName)).setText("my room");
        // A cover from the camera, cut by the cropper into the file the screen names.
        prepare.findViewById(R.id.ly_shooting_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // A RESULT_OK with null data answers the camera intent. The screen then starts its crop
        // intent, read on the next line.
        shadowOf(prepare).receiveResult(shadowOf(prepare).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent crop = shadowOf(prepare).getNextStartedActivity();
        // The crop intent's EXTRA_OUTPUT Uri names the file the screen will read the cover from.
        android.net.Uri cut = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A 4x4 PNG is written to that path, so a real image exists when the crop result is
        // delivered.
        try (java.io.FileOutputStream png = new java.io.FileOutputStream(cut.getPath())) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        }
        shadowOf(prepare).receiveResult(crop, Activity.RESULT_OK, null);
        // Start with a name and a cover must lead to EnterLiveRoomDialog. The test polls, because
        // the dialog comes only after the server replies.
        prepare.findViewById(R.id.btn_start).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.valrirel.fangyan.act.dialog.EnterLiveRoomDialog));
        // The dialog's own start button is what launches LiveRoomActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        Intent i = shadowOf(prepare).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), i.getComponent().getClassName());

        LiveRoomActivity room = openScreen(LiveRoomActivity.class, i);
        awaitGroupMember("g-9");
        // The comment typed in the room's comment box goes to the room's group.
        room.detailPage.findViewById(R.id.comment).performClick();
        ((TextView) room.detailPage.findViewById(R.id.input)).setText("hello room");
        room.detailPage.findViewById(R.id.send).performClick();
        // Polls until the group has received at least one message of type 1025, then reads the
        // first one.
        assertTrue(waitFor(() -> !live.received(1025).isEmpty()));
        JSONObject comment = new JSONObject(live.received(1025).get(0));
        // The comment must carry the group from the detail reply (g-9) and the exact typed text.
        assertEquals("g-9", comment.getString("group_id"));
        assertEquals("hello room", comment.getString("comment"));
    }
}
