/*
 * Drives the main screen, the float-window and main services, and the screen-record screen of
 * package activity under Robolectric. Server replies come from the inherited api (and live, for
 * pushed messages). Results are read from toasts, broadcasts, notifications and window views.
 * Screens opens the screens and polls with waitFor, which runs the main looper in 50 ms steps for
 * up to five seconds. The kick test changes the static AppGlobalInfor.sUserAccount and
 * MainService.loggedOutByKick, and clears only the flag at its end.
 */
package com.valrirel.fangyan.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.MainFragment;
import com.valrirel.fangyan.activity.other.LoadingFragment;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.weldevel.base.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens, services and receivers of package activity: the main screen, its network receiver,
 * the float window, the logout service and the screen-record screen.
 */
public class ActivityPartTest extends AppTestCase {

    @Test
    public void mainScreenLoadsThenShowsModulesAndAsksBeforeExit() {
        // Stores the user and start-up replies before the screen opens, so the loading screen has
        // data to finish with.
        Screens.serverHoldsUser(api);
        MainActivity a = Screens.open(MainActivity.class, null).get();
        // Right after setup, the root slot still holds LoadingFragment. The main fragment appears
        // only after waiting.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_base_root) instanceof LoadingFragment);
        MainFragment main = Screens.await(a, MainFragment.class);
        // This is the same module check Screens.main uses. The 200 is passed as given.
        assertTrue(Screens.waitFor(() -> main.getFragment(200) != null));
        ViewGroup menu = (ViewGroup) Screens.find(a, com.valrirel.fangyan.activity.frame.MainMenuFragment.class).getView();
        assertEquals(4, menu.getChildCount());

        // A true return means the first back press was consumed. The screen then shows the exit
        // hint toast and must not be finishing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(Screens.waitFor(() -> String.valueOf(a.getString(R.string.app_exit_tips)).equals(Screens.lastToast())));
        assertFalse(a.isFinishing());
    }

    @Test
    public void networkChangeIsPassedOnLocally() {
        MainActivity a = Screens.main(api).get();
        final boolean[] got = {false};
        // The receiver is registered on the local broadcast manager. It can fire only if the app
        // re-sends the system CONNECTIVITY_ACTION locally.
        LocalBroadcastManager.getInstance(a.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = true;
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After 300 ms the test polls, because the local re-send may be posted to the looper
        // rather than made inline.
        advance(300);
        assertTrue(Screens.waitFor(() -> got[0]));
    }

    @Test
    public void floatWindowShowsOverlayAndForwardsTaps() {
        // The service is only created, with no start command. The overlay must therefore already
        // be added by creation.
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        WindowManager wm = (WindowManager) service.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow lists every view added to the window manager.
        List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        assertFalse(views.isEmpty());
        final View[] tapped = {null};
        service.setEventCallBack(v -> tapped[0] = v);
        // Takes the last added view as the float window and clicks its lay_float area.
        View floatLayout = views.get(views.size() - 1).findViewById(R.id.lay_float);
        floatLayout.performClick();
        assertNotNull(tapped[0]);
    }

    @Test
    public void mainServiceLogsOutWhenKickedFromAnotherDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The number is set on the shared static account before the main screen starts. It is not
        // reset afterwards.
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        // The main screen starts the service (Android creates it), then the user leaves it.
        org.robolectric.android.controller.ActivityController<com.valrirel.fangyan.act.MainActivity> main =
                Robolectric.buildActivity(com.valrirel.fangyan.act.MainActivity.class).setup();
        // Robolectric records started services but does not run them. This loop builds MainService
        // from the recorded intent and runs create and one startCommand.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (MainService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(MainService.class, i).create().startCommand(0, 1);
            }
        }
        // The main screen is paused and stopped, so the kick arrives while it is in the
        // background.
        main.pause().stop();
        final Intent[] got = {null};
        // The logout receiver is registered before the message is sent, so the broadcast cannot be
        // missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter(MainService.ACTION_LOGOUT));
        awaitLiveHeartbeat();
        // Sent only after awaitLiveHeartbeat returns, addressed by this device's hardware id. The
        // type number and JSON body are passed as given.
        live.sendToDevice(DeviceUtils.getHardwareId(app), 513, "{\"reason\":\"kicked\",\"ct\":1}");

        assertTrue(Screens.waitFor(() -> got[0] != null));
        // The reason field of the pushed body comes back in the logout intent's extra.
        assertEquals("kicked", got[0].getStringExtra(MainService.EXTRA_LOGOUT_MES));
        assertFalse(FilterUtil.isLogin());
        // Takes the first posted notification and expects its title to be the signed-in-elsewhere
        // text.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notifi_login_other), n.extras.getString(Notification.EXTRA_TITLE));
        // Back on the main screen, the title bar asks the user to sign in again.
        main.start().resume();
        assertEquals(java.util.Arrays.asList(app.getString(R.string.need_login)),
                visibleTexts(main.get().findViewById(R.id.main_title_money)));
        main.pause().stop().destroy();
        // Clears the static kick flag so later tests start without it.
        MainService.loggedOutByKick = false;
    }

    @Test
    public void screenRecordAsksForCaptureAndGivesUpWhenRefused() {
        // The screen is given a live URL and a group id as intent extras.
        Intent i = new Intent().putExtra("live_url", "rtmp://stand-in/live").putExtra("group_id", "g1");
        ScreenRecordActivity a = Screens.open(ScreenRecordActivity.class, i).get();
        // Opening the screen must at once start an activity for a result, which is the capture
        // request.
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(capture);
        // Delivering RESULT_CANCELED for that same intent stands for the user refusing the
        // capture.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // Checks the refusal toast by its exact text.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请允许录制屏幕"));
        // After the refusal the screen gives up and closes itself.
        assertTrue(a.isFinishing());
    }
}
