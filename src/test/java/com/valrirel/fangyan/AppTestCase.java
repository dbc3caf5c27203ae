package com.valrirel.fangyan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Rect;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.MsgSender;

import standin.ApiServer;
import standin.LiveMessageServer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: the manifest's Application (FangYanApplication) is created by
 * Robolectric; before each test the app's hosts are pointed at the loopback API stand-in, which
 * forgets what earlier tests stored and sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer api;

    protected LiveMessageServer live;

    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void pointAppAtStandIn() throws Exception {
        api = ApiServer.pointApp();
        // Each test sees only the answers it stores and the requests made since it began.
        api.clear();
        live = LiveMessageServer.get();
        live.clear();
        // No tap of an earlier test counts as the first of a double tap (the app keeps the last
        // tap's time in a static field, which outlives the test in this JVM).
        com.valrirel.fangyan.core.util.NoDoubleClickUtils.initLastClickTime();
        // The user has granted what the manifest asks for, as after the first start's prompts.
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // A device always runs a task in front, the launcher's when no app is open.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(front));
    }

    /** Builds the screen and shows it (created, started, resumed); it is closed when the test ends. */
    protected <T extends Activity> T openScreen(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * The screens that openScreen opened are closed: their recorders give the camera back, and
     * their windows go, so that no answer arriving after the test lays them out while the next
     * test starts (with no application yet).
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // The app's process ends with the test: its backend service is unbound, and so stopped (a
        // backend left running would keep the live message receivers' one thread from the next
        // test's), and the next test's app binds its own.
        // What runs while it closes may make a bridge again: each is unbound in turn.
        for (int i = 0; i < 3 && ReflectionHelpers.getStaticField(BackendBridge.class, "sBridge") != null; i++) {
            // A bind made last (a closing screen's) creates its service first: Robolectric creates
            // a bound service on the main looper even once unbound, and that one would never stop.
            shadowOf(Looper.getMainLooper()).idle();
            ReflectionHelpers.<BackendBridge>getStaticField(BackendBridge.class, "sBridge").release();
            ReflectionHelpers.setStaticField(BackendBridge.class, "sBridge", null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The stopped MessageManager closes its socket on the sender's thread, which alone ends
        // the receiver's blocking read; run it now, before Robolectric clears that queue.
        shadowOf(ReflectionHelpers.<android.os.HandlerThread>getStaticField(MsgSender.class, "RUNNER").getLooper()).idle();
        // Last, the windows still up go (screens that a test built itself, dialogs, the float
        // window), so that no answer arriving later lays them out while the next test starts.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (android.view.View window : windows.getWindowViews()) {
            try {
                windows.removeView(window, true);
            } catch (IllegalArgumentException gone) {
                // Went with the window that it belonged to (a screen's dialog).
            }
        }
    }

    /** Runs the main looper and waits (5 s at most) until the condition holds; false if it never did. */
    protected static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /**
     * The app's backend opens its live message socket 2 s after it sees the network, then beats;
     * moves the clock on that far and waits until the live message stand-in has the heartbeat.
     */
    protected void awaitLiveHeartbeat() {
        advance(2000);
        org.junit.Assert.assertTrue(waitFor(() -> !live.received(259).isEmpty()));
    }

    /**
     * After the heartbeat, moves the clock on to the join's next retry (a join sent before the
     * socket was up is sent again every 1.5 s) and waits until the group has the app as member.
     */
    protected void awaitGroupMember(String group) {
        awaitLiveHeartbeat();
        advance(1500);
        org.junit.Assert.assertTrue(waitFor(() -> live.hasMembers(group)));
    }

    /** Moves the main looper's clock on, running what was posted for that time. */
    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The device loses its network, and the backend notices at its next check. */
    protected static void goOffline(Context context) {
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        advance(com.valrirel.fangyan.service.SystemManager.CHECK_DELAY_MS);
    }

    /** The WeChat app (com.tencent.mm) is installed on the device, so the WeChat SDK sends its requests. */
    protected static void installWeChat() {
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The texts that the shown views of the activity's window show, in layout order. */
    protected static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts that the shown views under the view (a dialog's window, ...) show, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<String>();
        for (TextView v : shownTextViews(view)) {
            out.add(v.getText().toString().trim());
        }
        return out;
    }

    /**
     * The texts that the shown views under the laid-out view show, in layout order; fails where one
     * has no room or two of them lie on each other.
     */
    protected static List<String> wordsApart(ViewGroup root) {
        List<TextView> shown = shownTextViews(root);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < shown.size(); i++) {
            Rect a = bounds(root, shown.get(i));
            assertFalse(shown.get(i).getText() + " has no room", a.isEmpty());
            for (int j = 0; j < i; j++) {
                assertFalse(shown.get(i).getText() + " lies on " + shown.get(j).getText(),
                        Rect.intersects(a, bounds(root, shown.get(j))));
            }
            out.add(shown.get(i).getText().toString());
        }
        return out;
    }

    private static Rect bounds(ViewGroup root, View v) {
        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
        root.offsetDescendantRectToMyCoords(v, r);
        return r;
    }

    private static List<TextView> shownTextViews(View root) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
