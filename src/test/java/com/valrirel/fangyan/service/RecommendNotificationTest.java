/*
 * Drives a recommend message of type 774 from the live message server to this device and checks
 * the notification the app posts. It binds the real backend through ServicePartTest.bindBackend
 * and waits for the live heartbeat. It then sends a JSON body naming video v-7 to this device's
 * hardware id. The notification is looked up under the same number, 774, as the message type. Its
 * content intent must start PlayerVodActivity with the video in the "video" extra.
 */
package com.valrirel.fangyan.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.activity.shooting.PlayerVodActivity;
import com.valrirel.fangyan.http.data.VideoParser;
import com.weldevel.base.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video that the live message server recommends to the device (774) is posted by the backend's
 * MessageManager as a notification that opens the player for that video.
 */
public class RecommendNotificationTest extends AppTestCase {

    @Test
    public void recommendedVideoPostsANotificationThatOpensItsPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServicePartTest.bindBackend();
        // Called before sending, because the send addresses the device by its hardware id.
        awaitLiveHeartbeat();
        live.sendToDevice(DeviceUtils.getHardwareId(app), 774,
                "{\"vid\":\"v-7\",\"vtype\":1,\"title\":\"Night bridge\",\"content\":\"see it\"}");
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is waited for rather than read at once; the assert fails if id 774
        // never appears.
        assertTrue(waitFor(() -> notifications.getNotification(774) != null));
        Notification n = notifications.getNotification(774);
        assertEquals("Night bridge", n.extras.getString(Notification.EXTRA_TITLE));
        // shadowOf on the PendingIntent gives back the Intent it was built with, so its target and
        // extras can be checked.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PlayerVodActivity.class.getName(), opens.getComponent().getClassName());
        // The extra holds the video as a string that VideoParser reads back; the parsed vid must
        // equal the vid in the sent body.
        assertEquals("v-7", new VideoParser().parse(opens.getStringExtra("video")).vid);
    }
}
