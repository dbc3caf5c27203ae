/*
 * Drives one shooter-and-publisher run inside a single app process: the logged-in user takes a
 * live task and reaches its recording step, then a publisher-side connecting dialog opens the task
 * player for the same task. A tap on a player control must come out on the shooter's recording
 * fragment. Both sides are built from the one GRAB JSON, so the task id and the acc_user_id match
 * on each end. The steps run in a fixed order: login, then take, then player, then tap. The arrow
 * is looked up only after the recording fragment exists.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.activity.task.TaskDialogConnectingFragment;
import com.valrirel.fangyan.core.mapping.task.GrabbingInfor;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.task.TaskScheduleJavaScript;
import com.valrirel.fangyan.service.ServicePartTest;
import com.weldevel.base.utils.JacksonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A direction tapped in the publisher's task player goes, as a type-101 message through the message
 * stand-in, to the shooter of the task, whose live recording screen shows its arrow for 3 s. The
 * app is logged in as the shooter and plays the publisher too.
 */
public class TaskCommandTest extends AppTestCase {

    /**
     * The publisher is P1 and the accepting shooter is S1. S1 is the user logged in below, so the
     * message sent from the player is addressed to this app's own login.
     */
    private static final String GRAB = "{\"task_id\":\"t-1\",\"user_id\":\"P1\",\"acc_user_id\":\"S1\","
            + "\"task_type\":\"live\",\"desc\":\"bridge\",\"live_id\":\"v-1\","
            + "\"live_url\":\"rtmp://127.0.0.1/live/v-1\",\"play_url\":\"rtmp://127.0.0.1/live/v-1\"}";

    /**
     * getNextStartedActivity pops the caller's oldest started intent. The assertion fails if the
     * next screen started is not cls, and only then is the screen opened with that exact intent,
     * extras included.
     */
    private <T extends FragmentActivity> T started(android.app.Activity caller, Class<T> cls) {
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return openScreen(cls, next);
    }

    @Test
    public void commandTappedInThePlayerShowsItsArrowOnTheShootersScreenFor3s() throws Exception {
        // Camera, backend binding, video-view thread and the message singleton are all set up
        // before login is saved and before any screen opens.
        ShootingScreensTest.addBackCamera();
        ServicePartTest.bindBackend();
        ShootingScreensTest.giveVideoViewsTheirThread();
        MessageImp.getInstance();
        advance(0);
        // This is a real wall-clock pause, separate from the simulated clock moved by advance, so
        // work running on other threads gets time to progress.
        Thread.sleep(300);
        UserAccount shooter = new UserAccount();
        shooter.user_id = "S1";
        AppGlobalInfor.saveLoginInfo(RuntimeEnvironment.getApplication(), shooter);

        // The shooter takes the live task: the recording step follows the prepare step.
        FragmentActivity tasks = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // taskTake is called with a null second argument. It starts TaskShootingActivity from this
        // bare host, which started() then picks up.
        new TaskScheduleJavaScript(tasks, null).taskTake(GRAB);
        TaskShootingActivity shooting = started(tasks, TaskShootingActivity.class);
        // 2100 ms is allowed for the prepare step to hand over. If it has not, the assertion
        // message prints whatever fragment sits in frame_shooting.
        advance(2100);
        Fragment step = shooting.getSupportFragmentManager().findFragmentById(R.id.frame_shooting);
        assertTrue(String.valueOf(step), step instanceof TaskRecordLiveFragment);

        // The publisher's connecting dialog opens the player with the grab.
        FragmentActivity waiting = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskDialogConnectingFragment connecting =
                (TaskDialogConnectingFragment) TaskDialogConnectingFragment.newInstance(waiting);
        connecting.setGrabbingInfor(JacksonUtils.shareJacksonUtils().parseJson2Obj(GRAB, GrabbingInfor.class));
        connecting.show(waiting.getSupportFragmentManager(), "");
        // After 3100 ms the connecting dialog has started TaskPlayerActivity; TaskPartTest checks
        // the same delay.
        advance(3100);
        TaskPlayerActivity player = started(waiting, TaskPlayerActivity.class);
        advance(500);
        // The tap is made on the player's own control dialog, not on the shooter's screen; the
        // message path links the two.
        player.playerDialog.findViewById(R.id.ctrl_left).performClick();

        // The view is captured once and made final for the lambda; the arrows belong to the
        // recording fragment found earlier.
        final View root = step.getView();
        // The other three arrows must be INVISIBLE, not GONE, so only the left one shows and the
        // layout keeps its space.
        assertTrue("left arrow not shown alone", waitFor(() ->
                root.findViewById(R.id.ctrl_msg_left).getVisibility() == View.VISIBLE
                        && root.findViewById(R.id.ctrl_msg_up).getVisibility() == View.INVISIBLE
                        && root.findViewById(R.id.ctrl_msg_down).getVisibility() == View.INVISIBLE
                        && root.findViewById(R.id.ctrl_msg_right).getVisibility() == View.INVISIBLE));
        // Counting from when the arrow showed, it is still visible at 2900 ms and INVISIBLE at
        // 3000 ms, so the 3 s limit is pinned to within 100 ms.
        advance(2900);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ctrl_msg_left).getVisibility());
        advance(100);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ctrl_msg_left).getVisibility());
    }
}
