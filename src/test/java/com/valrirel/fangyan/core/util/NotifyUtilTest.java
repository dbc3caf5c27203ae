/*
 * Tests the in-app banner shown for a notification while an app activity is in front. The test
 * registers a live activity with FangYanApplication and makes it the top task through the
 * ActivityManager shadow. It then checks four things: the system notification is posted with its
 * id, a PopupWindow shows the text, a tap cancels the notification, and the banner hides after
 * 3000 ms.
 */
package com.valrirel.fangyan.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.FangYanApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app banner (PopupNotify) that mirrors a notification while the app is in front.
 */
public class NotifyUtilTest extends AppTestCase {

    @Test
    public void notificationInFrontShowsBannerThatTapCancelsAndTimeHides() {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // Added to the application's activity list, and removed again at the end, so later tests
        // don't inherit it.
        FangYanApplication.addActivity(top);
        Context app = RuntimeEnvironment.getApplication();
        // The single running task has this activity on top, so the app counts as being in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top.getClass());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        // The id 7 is later used to look the notification up and to confirm that it was cancelled.
        NotifyUtil.Notify notify = new NotifyUtil.Notify(7);
        notify.contentTitle = "title";
        notify.contentText = "a new task";
        NotifyUtil.show(app, notify);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The system notification is still posted even while the banner is shown.
        assertNotNull(shadowOf(nm).getNotification(7));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView content = (TextView) popup.getContentView();
        assertEquals("a new task", content.getText().toString());

        // Tapping the banner's text cancels the notification with id 7, so the lookup then returns
        // null.
        content.performClick();
        assertEquals(null, shadowOf(nm).getNotification(7));

        // After 3000 ms the banner has hidden itself, without any further call.
        advance(3000);
        assertFalse(popup.isShowing());
        FangYanApplication.removeActivity(top);
    }
}
