package com.valrirel.fangyan.activity;

import android.app.Activity;
import android.app.Application;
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
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.body.InUserKick;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens, services and receivers of package activity: the main screen, its network receiver,
 * the float window, the logout service and the screen-record screen.
 */
public class ActivityPartTest extends AppTestCase {

    @Test
    public void mainScreenLoadsThenShowsModulesAndAsksBeforeExit() {
        Screens.serverHoldsUser(api);
        MainActivity a = Screens.open(MainActivity.class, null).get();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_base_root) instanceof LoadingFragment);
        MainFragment main = Screens.await(a, MainFragment.class);
        assertTrue(Screens.waitFor(() -> main.getFragment(200) != null));
        ViewGroup menu = (ViewGroup) Screens.find(a, com.valrirel.fangyan.activity.frame.MainMenuFragment.class).getView();
        assertEquals(4, menu.getChildCount());

        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(Screens.waitFor(() -> String.valueOf(a.getString(R.string.app_exit_tips)).equals(Screens.lastToast())));
        assertFalse(a.isFinishing());
    }

    @Test
    public void networkChangeIsPassedOnLocally() {
        MainActivity a = Screens.main(api).get();
        final boolean[] got = {false};
        LocalBroadcastManager.getInstance(a.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = true;
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(300);
        assertTrue(Screens.waitFor(() -> got[0]));
    }

    @Test
    public void floatWindowShowsOverlayAndForwardsTaps() {
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        WindowManager wm = (WindowManager) service.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        assertFalse(views.isEmpty());
        final View[] tapped = {null};
        service.setEventCallBack(v -> tapped[0] = v);
        View floatLayout = views.get(views.size() - 1).findViewById(R.id.lay_float);
        floatLayout.performClick();
        assertNotNull(tapped[0]);
    }

    @Test
    public void mainServiceLogsOutWhenKickedFromAnotherDevice() {
        Application app = RuntimeEnvironment.getApplication();
        MainService.start(app);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        final Intent[] got = {null};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter(MainService.ACTION_LOGOUT));
        MainService service = Robolectric.buildService(MainService.class).create().get();
        BackendBridge.MessageCallback callback = ReflectionHelpers.getField(service, "messageCallback");
        InUserKick kick = new InUserKick();
        kick.reason = "kicked";
        assertTrue(callback.handleMessageReceived(null, kick));
        assertTrue(MainService.loggedOutByKick);
        assertNull(AppGlobalInfor.sUserAccount.mobile);
        assertTrue(Screens.waitFor(() -> got[0] != null));
        assertEquals("kicked", got[0].getStringExtra(MainService.EXTRA_LOGOUT_MES));
        MainService.loggedOutByKick = false;
    }

    @Test
    public void screenRecordAsksForCaptureAndGivesUpWhenRefused() {
        Intent i = new Intent().putExtra("live_url", "rtmp://stand-in/live").putExtra("group_id", "g1");
        ScreenRecordActivity a = Screens.open(ScreenRecordActivity.class, i).get();
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(capture);
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请允许录制屏幕"));
        assertTrue(a.isFinishing());
    }
}
