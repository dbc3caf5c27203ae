/*
 * Tests the app's broadcast receivers: boot, a tapped notification, IM notifications and the float
 * bar. Before each test, every tracked activity is closed so that no app screen is open. Boot is
 * checked by clearing MessageImp's static instance through reflection and seeing it set again. The
 * other tests check the launch intent, a notification posted for signed-in users only, and the
 * float view being added to the window manager.
 */
package com.valrirel.fangyan.receive;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.act.model.PushMessage;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.service.FloatViewService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiversTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Closing every activity first lets the notification test see the app as having no open
     * screens.
     */
    @Before
    public void noScreensOpen() {
        ((FangYanApplication) app).closeAllActivity();
    }

    @Test
    public void bootStartsTheMessageClient() throws Exception {
        // The private static field instance is made writable and cleared, so a non-null value
        // afterwards can only come from the boot broadcast.
        Field instance = MessageImp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast before the field is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(instance.get(null));
    }

    /** With the app's screens gone, a tapped notification starts the app with its data. */
    @Test
    public void tappedNotificationStartsTheAppWithItsData() {
        PushMessage msg = new PushMessage();
        msg.m = PushMessage.MODEL_H5_WEB;
        // NOTIFY_TYPE 1 and the PushMessage are expected to be copied onto the intent that starts
        // the app.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class)
                .putExtra("NOTIFY_TYPE", 1).putExtra("notifyData", msg));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // The started component must be the package's launch activity, since no screen is open to
        // receive the data.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                started.getComponent());
        assertEquals(1, started.getIntExtra("NOTIFY_TYPE", 0));
        assertTrue(started.getSerializableExtra("notifyData") instanceof PushMessage);
    }

    /** IM notifications are shown to signed-in users only, one per sender. */
    @Test
    public void imNotificationOnlyWhenSignedIn() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A running task is set so the app is not in front, with a top activity class name that
        // names no app screen.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, "Front");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(front));
        AppGlobalInfor.sUserAccount = new UserAccount();
        // An account with no mobile number gets no notification.
        RongIMNotifyReceiver.showNotification(app, "Bob", "hi", "42");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Once a mobile number is set, the same call posts a notification whose id is 42, the
        // number from the last argument.
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        RongIMNotifyReceiver.showNotification(app, "Bob", "hi", "42");
        assertNotNull(shadowOf(nm).getNotification(42));
        // The global account is reset so that the signed-in state does not leak into other tests.
        AppGlobalInfor.sUserAccount = new UserAccount();
    }

    /** The hidden float bar comes back when its notification is tapped. */
    @Test
    public void floatBarIsShownAgain() {
        // The service's static fields are filled by hand, without starting the service, so the
        // receiver finds a view that has not been added.
        FloatViewService.windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        FloatViewService.floatView = new FrameLayout(app);
        FloatViewService.layoutParams = new WindowManager.LayoutParams();
        // viewAdded false and no parent: the bar counts as hidden before the broadcast.
        FloatViewService.viewAdded = false;
        assertNull(FloatViewService.floatView.getParent());
        app.sendBroadcast(new Intent(app, ShowFloatBarReceiver.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the broadcast, the flag is set and the view has a parent, so it was really added
        // to the window.
        assertTrue(FloatViewService.viewAdded);
        assertNotNull(FloatViewService.floatView.getParent());
        // The view is removed again so that the static window state doesn't carry over into other
        // tests.
        FloatViewService.windowManager.removeView(FloatViewService.floatView);
    }
}
