package com.valrirel.fangyan.activity.shooting;

import android.app.Dialog;
import android.content.Intent;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.LiveRoomAdapter;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomList;
import com.valrirel.fangyan.http.LiveRoomApi;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The live room: its room dialog over the video, with the pager of room pages.
 */
public class LiveRoomScreenTest extends AppTestCase {

    /** The screens talk to the backend service, bound here as bindService would. */
    @Before
    public void bindBackend() {
        ServicePartTest.bindBackend();
        ShootingScreensTest.giveVideoViewsTheirThread();
        api.store(AppNetConfig.myFreeRedPacketsUrl, "{\"count\":0}");
        // The room's current player, whose stream the room plays.
        api.store(LiveRoomApi.curPlayerUrl, "{\"vid\":\"v-7\",\"url\":\"rtmp://127.0.0.1/live/v-7\","
                + "\"uid\":\"u-7\",\"nick\":\"liver\",\"total\":0}");
    }

    @Test
    public void liveRoomShowsItsRoomDialog() {
        // A viewer joins the room from the room list.
        LiveRoomList hall = new LiveRoomList();
        hall.rid = 7;
        hall.room_name = "hall";
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new LiveRoomAdapter(list, java.util.Collections.singletonList(hall)).joinRoom();
        Intent i = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), i.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<LiveRoomActivity> c =
                Robolectric.buildActivity(LiveRoomActivity.class, i).setup();
        LiveRoomActivity room = c.get();
        advance(500);
        assertNotNull(room.findViewById(R.id.video));
        Dialog d = room.playerDialog;
        assertTrue(d != null && d.isShowing());
        assertTrue(d.findViewById(R.id.room_pager) instanceof RoomPager);
        // Closing the room gives the camera back.
        c.pause().stop().destroy();
    }
}
