/*
 * Tests PushMessageReceiver with two broadcasts. The first, with action 10002 and a client id, is
 * expected to send that id to the push settings URL with push_type "2". The second, with action
 * 10001 and a JSON payload, is expected to end in exactly one posted notification.
 */
package com.valrirel.fangyan.receive;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageReceiverTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The push client id goes to the server; a pushed message becomes a notification. */
    @Test
    public void clientIdIsReportedAndMessageShown() {
        // The broadcast is addressed explicitly to the receiver class, so no intent filter is
        // involved.
        app.sendBroadcast(new Intent(app, PushMessageReceiver.class)
                .putExtra("action", 10002).putExtra("clientid", "cid-1"));
        // Sending the id is asynchronous, so the test waits for parameters to appear for the push
        // settings URL.
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.setPushSettingUrl) != null));
        Map<String, String> sent = api.lastParams(AppNetConfig.setPushSettingUrl);
        assertEquals("cid-1", sent.get("value"));
        assertEquals("2", sent.get("push_type"));

        String json = "{\"m\":0,\"data\":{\"title\":\"Title\",\"txt\":\"Text\"}}";
        // The payload extra is the raw bytes of the JSON, with task and message ids alongside.
        app.sendBroadcast(new Intent(app, PushMessageReceiver.class)
                .putExtra("action", 10001).putExtra("payload", json.getBytes())
                .putExtra("taskid", "t").putExtra("messageid", "m"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, so the client id broadcast above must not have posted one.
        assertTrue(waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
    }
}
