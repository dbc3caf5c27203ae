/*
 * Tests the task list's broadcast receiver and the two JavaScript bridges of the task pages. The
 * receiver test registers and unregisters it by hand and checks which callback a reload broadcast
 * reaches. The bridge tests build a bare FragmentActivity and check what each bridge call does.
 * For TaskJavaScript, the active network chosen through the ConnectivityManager shadow decides
 * whether taskAccept passes the task on. For TaskScheduleJavaScript, the checks cover which
 * activity is started and with which extras.
 */
package com.valrirel.fangyan.core.task;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.activity.discover.CommonWebViewlActivity;
import com.valrirel.fangyan.activity.shooting.TaskShootingActivity;
import com.valrirel.fangyan.core.mapping.task.TaskInfor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task list's broadcast receiver and the script bridges of the task pages.
 */
public class TaskPartTest extends AppTestCase {

    @Test
    public void reloadBroadcastReloadsTaskList() {
        // Each callback appends its own tag, so the printed list shows both which callbacks ran
        // and how often.
        final List<String> calls = new ArrayList<String>();
        TaskReciever receiver = new TaskReciever();
        receiver.setCallback(new TaskReciever.TaskCallback() {
            @Override
            public void launchTaskScheduleWeb(String url) {
                calls.add("schedule");
            }

            @Override
            public void reloadTaskList() {
                calls.add("reload");
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is registered at runtime for the reload action; without this the broadcast
        // below would reach no one.
        app.registerReceiver(receiver, new android.content.IntentFilter("com.valrirel.fangyan.task.reload"));
        app.sendBroadcast(new Intent("com.valrirel.fangyan.task.reload"));
        // advance(0) lets the queued broadcast be delivered before the list is read.
        advance(0);
        // Exactly one reload, and no schedule launch.
        assertEquals("[reload]", calls.toString());
        // Unregistered so the receiver does not outlive this test in the shared application.
        app.unregisterReceiver(receiver);
    }

    @Test
    public void taskIsAcceptedExceptOn2G() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> accepted = new ArrayList<String>();
        TaskJavaScript js = new TaskJavaScript(a);
        js.setCallBack(new TaskJavaScript.TaskJavaScriptCallback() {
            @Override
            public void taskPublish(TaskInfor task) {
            }

            @Override
            public void taksAccept(String taskId, String hwId) {
                accepted.add(taskId);
            }
        });
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile network of type GPRS makes the active connection 2G for this check.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, true, NetworkInfo.State.CONNECTED));
        // On 2G the accept is refused: the callback gets nothing and the string
        // task_tips_can_not_accept_task is shown as a toast.
        js.taskAccept("t1", "hw");
        assertTrue(accepted.isEmpty());
        assertTrue(ShadowToast.showedToast(a.getString(com.valrirel.fangyan.R.string.task_tips_can_not_accept_task)));

        // The network type 0 matters only for mobile networks; on Wi-Fi the same call passes "t1"
        // to taksAccept once.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        js.taskAccept("t1", "hw");
        assertEquals("[t1]", accepted.toString());
    }

    @Test
    public void schedulePageTakesTaskAndOpensCommonPage() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The second constructor argument is null here, and neither call below is expected to need
        // it.
        TaskScheduleJavaScript js = new TaskScheduleJavaScript(a, null);
        // The JSON string is passed through as is under the "task" extra of the intent that starts
        // TaskShootingActivity.
        js.taskTake("{\"task_id\":\"t2\"}");
        Intent shoot = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskShootingActivity.class.getName(), shoot.getComponent().getClassName());
        assertEquals("{\"task_id\":\"t2\"}", shoot.getStringExtra("task"));

        // The title goes into the extra spelled "tittle", and the test reads it back with that
        // same key.
        js.displayCommonView("http://127.0.0.1/rule", "rule");
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonWebViewlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("rule", page.getStringExtra("tittle"));
    }
}
