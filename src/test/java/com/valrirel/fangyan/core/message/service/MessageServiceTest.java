package com.valrirel.fangyan.core.message.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RatingBar;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.shooting.TaskPlayerActivity;
import com.valrirel.fangyan.activity.task.TaskDetailActivity;
import com.valrirel.fangyan.activity.task.TaskDetailFragment;
import com.valrirel.fangyan.activity.task.TaskDialogConnectingFragment;
import com.valrirel.fangyan.activity.task.TaskDialogWaittingForGrabbingFragment;
import com.valrirel.fangyan.activity.task.TaskPublishActivity;
import com.valrirel.fangyan.activity.task.TaskPublishFragment;
import com.valrirel.fangyan.core.message.IMessageStub;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.core.task.TaskJavaScript;
import com.valrirel.fangyan.http.BaseApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The grab of a live task, through MessageImp, the message service and the message stand-in: the
 * shooter's grab (a type-5 message) reaches the publisher's waiting dialog. Here the same app plays
 * both: it is logged in as the publisher, and the shooter's screen sends its grab to that uid.
 */
public class MessageServiceTest extends AppTestCase {

    private static final String PUBLISHER = "grab-publisher";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void grabOfThePublishedLiveTaskConnectsThePublisherAndOpensThePlayer() throws Exception {
        // The phones are on Wi-Fi (a shooter on 2G can't take a task).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // A new process, as at the app's start: the first login comes before the service is bound.
        ReflectionHelpers.setStaticField(MessageImp.class, "instance", null);
        UserAccount publisher = new UserAccount();
        publisher.user_id = PUBLISHER;
        publisher.mobile = "13800000000";
        AppGlobalInfor.saveLoginInfo(app, publisher);

        // The publish page, opened as the task tab's publish button opens it; its script publishes a live task.
        api.store(BaseApi.taskAddUrl, "{\"task_id\":\"t1\",\"task_type\":\"live\",\"user_id\":\"" + PUBLISHER + "\"}");
        final TaskPublishActivity publish = openScreen(TaskPublishActivity.class,
                new Intent(app, TaskPublishActivity.class).putExtra("taskPublishUrl", AppNetConfig.taskPublishUrl));
        TaskJavaScript page = (TaskJavaScript) Screens.bridge(Screens.await(publish, TaskPublishFragment.class), "TaskPlugin");
        page.taskPublish("{\"task_type\":\"live\",\"desc\":\"街口\",\"reward\":10}");
        assertTrue(waitFor(() -> Screens.find(publish, TaskDialogWaittingForGrabbingFragment.class) != null));

        // A grab of another task reaches the publisher and opens no connecting dialog.
        final AtomicInteger grabs = new AtomicInteger();
        MessageImp.getInstance().addMessageRecievedListener(MessageInfor.MESSAGE_TYPE_TASK_ACCEPTED,
                new IMessageStub.MessageRecievedListener() {
                    @Override
                    public void onMessageReceived(MessageInfor msg) {
                        grabs.incrementAndGet();
                    }
                });
        grab("t9");
        assertTrue(waitFor(() -> grabs.get() == 1));
        assertNull(Screens.find(publish, TaskDialogConnectingFragment.class));

        // The publisher publishes again; the shooter grabs that task.
        page.taskPublish("{\"task_type\":\"live\",\"desc\":\"街口\",\"reward\":10}");
        assertTrue(waitFor(() -> Screens.find(publish, TaskDialogWaittingForGrabbingFragment.class) != null));
        grab("t1");
        assertTrue(waitFor(() -> Screens.find(publish, TaskDialogConnectingFragment.class) != null));
        TaskDialogConnectingFragment connecting = Screens.find(publish, TaskDialogConnectingFragment.class);
        assertTrue(visibleTexts(connecting.getDialog().getWindow().getDecorView()).contains("拍客乙"));
        assertEquals(4f, ((RatingBar) connecting.getView().findViewById(R.id.id_user_acc_ratingbar)).getRating(), 0f);

        // 3 s later the player opens with the grab's data.
        shadowOf(publish).clearNextStartedActivities();
        advance(2900);
        assertNull(shadowOf(publish).peekNextStartedActivity());
        advance(100);
        Intent player = shadowOf(publish).getNextStartedActivity();
        assertEquals(TaskPlayerActivity.class.getName(), player.getComponent().getClassName());
        String task = player.getStringExtra("task");
        assertTrue(task, task.contains("\"task_id\":\"t1\"") && task.contains("\"acc_nick\":\"拍客乙\"")
                && task.contains("\"play_url\":\"rtmp://127.0.0.1/live/l1\""));
    }

    /** The shooter takes the task on its detail page; the grab dialogs send the grab to the publisher. */
    private void grab(String taskId) {
        api.store(BaseApi.taskAcceptUrl, "{\"task_id\":\"" + taskId + "\",\"task_type\":\"live\",\"user_id\":\""
                + PUBLISHER + "\",\"acc_nick\":\"拍客乙\",\"acc_user_star\":\"4\"}");
        api.store(BaseApi.configUrl, "{\"task_id\":\"" + taskId + "\",\"vid\":\"l1\",\"play_url\":\"rtmp://127.0.0.1/live/l1\"}");
        TaskDetailActivity shooter = openScreen(TaskDetailActivity.class,
                new Intent(app, TaskDetailActivity.class).putExtra("taskViewUrl", api.baseUrl() + "/pages/task.html?id=" + taskId));
        TaskJavaScript page = (TaskJavaScript) Screens.bridge(Screens.await(shooter, TaskDetailFragment.class), "TaskDetailPlugin");
        page.taskAccept(taskId, "shooter-hw");
    }
}
