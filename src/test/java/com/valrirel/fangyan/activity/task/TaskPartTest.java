/*
 * Covers the task screens: the paid-video lists, the web-page screens with their JavaScript
 * bridges, the schedule page and the chain of grabbing dialogs. Web screens are checked by waiting
 * until their fragment has loaded an expected URL; bridges are fetched by their plugin name.
 * Server answers are stored in api first, and the tests then read the request log or last
 * parameters, or poll for the next started activity. Dialogs either go through showIn or through a
 * plain fragment transaction, and are then driven by their buttons or by moving the clock.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.shooting.TaskPlayerActivity;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.core.mapping.task.GrabbingInfor;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.http.BaseApi;
import com.valrirel.fangyan.core.mapping.task.TaskInfor;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFileDao;
import com.valrirel.fangyan.core.task.TaskScheduleJavaScript;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.MessageServer;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task screens, pages and the grabbing dialogs.
 */
public class TaskPartTest extends AppTestCase {

    /**
     * Page URLs are served under the api base URL, so a screen's loaded URL can be compared
     * against this exact string.
     */
    private String page(String name) {
        return api.baseUrl() + "/pages/" + name;
    }

    /**
     * Shows the dialog and runs pending transactions right away, so getDialog() and getView() are
     * ready on return.
     */
    private static DialogFragment showIn(BaseFragmentActivity host, DialogFragment f) {
        f.show(host.getSupportFragmentManager(), "dialog");
        host.getSupportFragmentManager().executePendingTransactions();
        return f;
    }

    @Test
    public void paySeenListsTheVideosTheServerHolds() {
        // Two videos are held, so the list is not empty and noData ends GONE.
        api.store(AppNetConfig.API_PAGE_FIND_VIDEO, "[{\"vid\":\"v1\",\"create_time2\":\"1500000000\"},{\"vid\":\"v2\",\"create_time2\":\"1500000000\"}]");
        PaySeenActivity a = Screens.open(PaySeenActivity.class, null).get();
        assertEquals(a.getString(R.string.task_pay_seen),
                ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
        assertTrue(Screens.waitFor(() -> a.findViewById(R.id.noData).getVisibility() == View.GONE));
        // The first request asks for page "1".
        assertEquals("1", api.lastParams(AppNetConfig.API_PAGE_FIND_VIDEO).get("page"));
    }

    @Test
    public void payWatchListsTheCategoryTheServerHolds() {
        api.store(AppNetConfig.API_GET_CATEGORY_VIDEOS, "[{\"vid\":\"v1\",\"create_time2\":\"1500000000\"}]");
        // CATEGORY_ID is put as an int and the title comes from TITLE_NAME; the category goes to
        // the server as the string "7".
        PayWatchActivity a = Screens.open(PayWatchActivity.class,
                new Intent().putExtra("CATEGORY_ID", 7).putExtra("TITLE_NAME", "美食")).get();
        assertEquals("美食", ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
        assertTrue(Screens.waitFor(() -> a.findViewById(R.id.noData).getVisibility() == View.GONE));
        assertEquals("7", api.lastParams(AppNetConfig.API_GET_CATEGORY_VIDEOS).get("category_id"));
    }

    @Test
    public void publishScreenLoadsPublishPageAndAsksBeforeLeaving() {
        TaskPublishActivity a = Screens.open(TaskPublishActivity.class,
                new Intent().putExtra("taskPublishUrl", page("publish.html"))).get();
        TaskPublishFragment f = Screens.await(a, TaskPublishFragment.class);
        Screens.awaitLoaded(f, page("publish.html"));
        // onKeyDown returns true, so the back key is consumed; a confirm dialog opens instead and
        // the screen does not finish.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNotNull(Screens.await(a, TastConfirmDialogFragment.class));
        assertFalse(a.isFinishing());
    }

    @Test
    public void publishPageBackButtonAsksToConfirm() {
        TaskPublishActivity a = Screens.open(TaskPublishActivity.class,
                new Intent().putExtra("taskPublishUrl", page("publish.html"))).get();
        TaskPublishFragment f = Screens.await(a, TaskPublishFragment.class);
        // The publish page gets the "TaskPlugin" bridge; its back button asks for the same confirm
        // as the key does.
        assertNotNull(Screens.bridge(f, "TaskPlugin"));
        a.findViewById(R.id.id_task_publish_back_bt).performClick();
        assertNotNull(Screens.await(a, TastConfirmDialogFragment.class));
    }

    @Test
    public void taskDetailLoadsTaskPageWithItsBridge() {
        TaskDetailActivity a = Screens.open(TaskDetailActivity.class,
                new Intent().putExtra("taskViewUrl", page("task.html?id=t1"))).get();
        TaskDetailFragment f = Screens.await(a, TaskDetailFragment.class);
        Screens.awaitLoaded(f, page("task.html?id=t1"));
        assertNotNull(Screens.bridge(f, "TaskDetailPlugin"));
    }

    @Test
    public void taskTabLoadsTaskListAndOpensPublish() {
        // The new intent with the task action switches MainActivity to its TaskFragment, which
        // loads taskListUrl.
        ActivityController<MainActivity> c = Screens.main(api);
        c.newIntent(new Intent("com.valrirel.fangyan.task"));
        TaskFragment f = Screens.await(c.get(), TaskFragment.class);
        Screens.awaitLoaded(f, AppNetConfig.taskListUrl);
        f.getView().findViewById(R.id.id_task_create_bt).performClick();
        // The create button starts TaskPublishActivity with taskPublishUrl as its extra.
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(TaskPublishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppNetConfig.taskPublishUrl, next.getStringExtra("taskPublishUrl"));
    }

    @Test
    public void taskTabOpensTheScheduleThatABroadcastNames() {
        ActivityController<MainActivity> c = Screens.main(api);
        c.newIntent(new Intent("com.valrirel.fangyan.task"));
        Screens.await(c.get(), TaskFragment.class);
        // Earlier started intents are cleared, so the next one must come from the broadcast.
        shadowOf(c.get()).clearNextStartedActivities();
        // The schedule broadcast names task t7; after 100 ms the schedule screen is started with
        // that taskId.
        c.get().sendBroadcast(new Intent("com.valrirel.fangyan.task.schedule").putExtra("taskId", "t7"));
        advance(100);
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(TaskScheduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t7", next.getStringExtra("taskId"));
    }

    @Test
    public void scheduleLoadsTheTasksScheduleAndTellsPageOnExit() {
        TaskScheduleActivity a = Screens.open(TaskScheduleActivity.class, new Intent().putExtra("taskId", "t9")).get();
        TaskScheduleFragment f = Screens.await(a, TaskScheduleFragment.class);
        // The schedule URL is taskScheduleUrl with the task id appended as the task_id query
        // parameter.
        Screens.awaitLoaded(f, AppNetConfig.taskScheduleUrl + "?task_id=t9");
        // exitTask answers through the page: the fragment loads a javascript: URL that calls
        // exitTaskCallback with null.
        f.exitTask();
        Screens.awaitLoaded(f, "javascript:window.FangYanWebAPI('exitTaskCallback', null)");
    }

    @Test
    public void scheduleFinishesEachTaskThePageNames() throws Exception {
        // Completing a task goes through the backend service, so it is bound first.
        com.valrirel.fangyan.service.ServicePartTest.bindBackend();
        // One finished-upload record is stored per task, for t5 and t6, each with a 4096-byte clip
        // whose duration is read as 5000 ms.
        for (String task : new String[]{"t5", "t6"}) {
            // The task's recording, already uploaded.
            File clip = new File(Files.createTempDirectory(task).toFile(), "frag.mp4");
            Files.write(clip.toPath(), new byte[4096]);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            RecordFile record = new RecordFile(false);
            // addFragment must accept the clip and check() must pass before insert, and insert
            // must return a positive row id.
            assertTrue(record.addFragment(clip.getPath(), 5000));
            record.taskId = task;
            record.devId = "hw1";
            record.userId = "u1";
            record.userAvatar = "";
            record.uploadState = RecordFile.STATE_FINISH;
            assertTrue(record.check());
            assertTrue(RecordFileDao.getInstance(RuntimeEnvironment.getApplication()).insert(record) > 0);
        }
        // The screen is opened for t5 only; t6 is finished through the same page afterwards.
        TaskScheduleActivity a = Screens.open(TaskScheduleActivity.class, new Intent().putExtra("taskId", "t5")).get();
        TaskScheduleJavaScript page = (TaskScheduleJavaScript) Screens.bridge(Screens.await(a, TaskScheduleFragment.class), "TaskSchedulePlugin");
        // The request log holds entries as "POST <path>", so the base URL is stripped from the
        // complete URL.
        final String complete = "POST " + api.local(BaseApi.taskCompleteUrl).substring(api.baseUrl().length());
        // The user finishes one task, then another on the same page; each is the one completed.
        for (final String task : new String[]{"t5", "t6"}) {
            // Each task id goes in separately and its confirm is accepted; the POST for the second
            // must carry t6, not the t5 the screen opened with.
            page.finishTask("{\"task_id\":\"" + task + "\"}");
            Screens.await(a, TastConfirmDialogFragment.class).getDialog().findViewById(R.id.btn_task_ok).performClick();
            assertTrue(task, waitFor(() -> api.requests().stream()
                    .anyMatch(r -> r.startsWith(complete) && r.contains("\"task_id\":\"" + task + "\""))));
        }
    }

    @Test
    public void commonDialogShows() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        // A bare TaskDialogCommonFragment with no arguments still shows.
        DialogFragment f = showIn(host, new TaskDialogCommonFragment());
        assertTrue(f.getDialog().isShowing());
    }

    @Test
    public void connectingDialogShowsGrabberThenStartsThePlayer() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        // The nickname set on the grab appears in id_task_dialog_nickname.
        TaskDialogConnectingFragment f = (TaskDialogConnectingFragment) TaskDialogConnectingFragment.newInstance(host);
        GrabbingInfor infor = new GrabbingInfor();
        infor.task_id = "t1";
        infor.acc_nick = "主播甲";
        f.setGrabbingInfor(infor);
        showIn(host, f);
        assertEquals("主播甲", ((TextView) f.getView().findViewById(R.id.id_task_dialog_nickname)).getText().toString());
        // After 3100 ms the dialog starts TaskPlayerActivity and finishes its host.
        advance(3100);
        assertEquals(TaskPlayerActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void grabbingFailDialogClosesOnTap() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        TaskDialogGrabbingFailFragment f = new TaskDialogGrabbingFailFragment();
        // The fragment is added by a transaction, not shown; its close button removes it, and the
        // second run of pending transactions applies that removal.
        host.getSupportFragmentManager().beginTransaction().add(f, "fail").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        f.getView().findViewById(R.id.id_task_grabbing_fail_dialog_close_btn).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        assertFalse(f.isAdded());
    }

    @Test
    public void grabbingDialogAsksTheServerAndShowsTheGrabbedTask() {
        // The accept answer names a live task; the config answer supplies its vid and rtmp_url,
        // which the live path goes on to ask for.
        api.store(BaseApi.taskAcceptUrl, "{\"task_id\":\"t1\",\"task_type\":\"live\"}");
        api.store(BaseApi.configUrl, "{\"task_id\":\"t1\",\"vid\":\"l1\",\"rtmp_url\":\"rtmp://127.0.0.1/l1\"}");
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        TaskDialogGrabbingFragment f = (TaskDialogGrabbingFragment) TaskDialogGrabbingFragment.newInstance(host);
        f.setTaskParams("t1", "a1");
        showIn(host, f);
        assertTrue(f.getDialog().isShowing());
        // The grabbed live task's stream is asked for; with it the shooting screen opens.
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        // The second argument of setTaskParams goes to the server as hw_id.
        assertEquals("a1", api.lastParams(BaseApi.taskAcceptUrl).get("hw_id"));
        assertFalse(f.isAdded());
        assertEquals(com.valrirel.fangyan.activity.shooting.TaskShootingActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grabbingDialogClosedBeforeTheAnswerStaysClosed() {
        // Only the accept answer is stored here, with no config answer.
        api.store(BaseApi.taskAcceptUrl, "{\"task_id\":\"t1\",\"task_type\":\"live\"}");
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        TaskDialogGrabbingFragment f = (TaskDialogGrabbingFragment) TaskDialogGrabbingFragment.newInstance(host);
        f.setTaskParams("t1", "a1");
        showIn(host, f);
        // The user closes the dialog before the server's answer arrives.
        f.getView().findViewById(R.id.id_task_grabbing_dialog_close_btn).performClick();
        // The accept request still went out with hw_id a1, but once the dialog is closed no screen
        // is started; waitFor gives up and returns false.
        assertFalse(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        assertEquals("a1", api.lastParams(BaseApi.taskAcceptUrl).get("hw_id"));
        assertFalse(f.isAdded());
    }

    @Test
    public void grabbingSuccessForRecordedTaskStartsShooting() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        TaskDialogGrabbingSuccessFragment f = (TaskDialogGrabbingSuccessFragment) TaskDialogGrabbingSuccessFragment.newInstance(host);
        GrabbingInfor infor = new GrabbingInfor();
        infor.task_id = "t1";
        infor.task_type = "vod";
        f.setGrabbingInfor(infor);
        // For a task_type of "vod" the shooting screen is started on show, with no server call.
        f.show(host.getSupportFragmentManager(), "");
        assertEquals(com.valrirel.fangyan.activity.shooting.TaskShootingActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noOneGrabbedDialogCanWaitAgain() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        TaskDialogNoOneGrabbingFragment f = (TaskDialogNoOneGrabbingFragment) TaskDialogNoOneGrabbingFragment.newInstance(host);
        TaskInfor task = new TaskInfor();
        task.task_id = "t1";
        f.setTaskInfor(task);
        showIn(host, f);
        // Continue-waiting replaces this dialog with the waiting-for-grab dialog.
        f.getView().findViewById(R.id.id_task_no_one_grabbing_dialog_continue_waitting_btn).performClick();
        assertNotNull(Screens.await(host, TaskDialogWaittingForGrabbingFragment.class));
    }

    @Test
    public void noOneGrabbedDialogKeepsWaitingThroughAnotherTasksGrab() {
        // The message singleton is cleared, so the next one is made for the login saved below,
        // "no-one-p".
        ReflectionHelpers.setStaticField(MessageImp.class, "instance", null);
        UserAccount publisher = new UserAccount();
        publisher.user_id = "no-one-p";
        AppGlobalInfor.saveLoginInfo(RuntimeEnvironment.getApplication(), publisher);
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        TaskDialogNoOneGrabbingFragment f = (TaskDialogNoOneGrabbingFragment) TaskDialogNoOneGrabbingFragment.newInstance(host);
        TaskInfor task = new TaskInfor();
        task.task_id = "t1";
        f.setTaskInfor(task);
        showIn(host, f);
        // A grab of another task, then one of this task.
        for (String id : new String[] {"t9", "t1"}) {
            // msgtext is itself a JSON string holding the task id, so the inner quotes are escaped
            // twice; the receiver is the logged-in publisher.
            String grab = "{\"receiver\":\"no-one-p\",\"sender\":\"s\",\"msgtype\":5,"
                    + "\"msgtext\":\"{\\\"task_id\\\":\\\"" + id + "\\\"}\"}";
            // send is retried inside waitFor until it returns true.
            assertTrue(waitFor(() -> MessageServer.get().send("no-one-p", grab)));
        }
        // The grab for t9 is sent first and then the one for t1; the connecting dialog must
        // appear, the t1 grab following the t9 one.
        assertTrue(waitFor(() -> Screens.find(host, TaskDialogConnectingFragment.class) != null));
    }

    @Test
    public void waitingDialogGivesUpAfterTimeout() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        TaskDialogWaittingForGrabbingFragment f = (TaskDialogWaittingForGrabbingFragment) TaskDialogWaittingForGrabbingFragment.newInstance(host);
        TaskInfor task = new TaskInfor();
        task.task_id = "t1";
        f.setTaskInfor(task);
        showIn(host, f);
        // After 30100 ms the waiting dialog gives way to the no-one-grabbed dialog and is itself
        // removed, so its timeout is no longer than this.
        advance(30100);
        assertNotNull(Screens.await(host, TaskDialogNoOneGrabbingFragment.class));
        assertFalse(f.isAdded());
    }
}
