package com.valrirel.fangyan.activity.shooting;

import android.app.Dialog;
import android.content.Intent;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.shooting.jni.ShadowCodecJniWrapper;
import com.valrirel.fangyan.core.shooting.jni.ShadowRecorderJni;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The live room: its room dialog over the video, with the pager of room pages.
 */
@Config(shadows = {ShadowRecorderJni.class, ShadowCodecJniWrapper.class},
        instrumentedPackages = "com.valrirel.fangyan.core.shooting.jni")
public class LiveRoomScreenTest extends AppTestCase {

    @Test
    public void liveRoomShowsItsRoomDialog() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class)
                .putExtra("EXT_ROOM_DATA", "{\"rid\":7,\"room_name\":\"hall\",\"need_passwd\":0}");
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, i).setup().get();
        advance(500);
        assertNotNull(room.findViewById(R.id.video));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertTrue(d.findViewById(R.id.room_pager) instanceof RoomPager);
    }
}
