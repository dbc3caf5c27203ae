/*
 * Robolectric tests for the recording screens: each is opened from an intent, or from the launcher
 * in the app that a caller uses, and the checks look at the step fragment it starts on and at its
 * extras. @Before registers a back camera, binds the backend and gives the video views a thread
 * before any screen opens. The step tests attach each step fragment to an open screen through
 * host, which runs the transaction at once, and check one view of its layout. The remaining tests
 * cover leaving a screen with back, the broadcast sent when a task screen closes, and the base
 * steps' hold on their activity.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.valrirel.fangyan.core.task.TaskScheduleJavaScript;
import com.valrirel.fangyan.core.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The recording screens and their steps. The camera has no frames and the native muxer is absent
 * (its calls answer defaults), so each screen stops at the step that waits for frames.
 */
public class ShootingScreensTest extends AppTestCase {

    /**
     * The device has a back camera (without frames), and the screens talk to the backend service,
     * bound here as bindService would.
     */
    @Before
    public void addCameraAndBindBackend() {
        // The camera info has to be registered before a screen opens, because that is when the
        // screens look for a camera.
        addBackCamera();
        ServicePartTest.bindBackend();
        giveVideoViewsTheirThread();
        // The vod step asks for its time limits: 0 keeps its own.
        api.store(AppNetConfig.API_GET_VIDEO_RECORD_TIME, "{\"common\":0,\"task\":0}");
    }

    /** The device has a back camera (without frames). */
    static void addBackCamera() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        // The camera is registered under id 0 and faces the back.
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * Robolectric ends the background loopers after each test: the video views get their player
     * thread back.
     */
    static void giveVideoViewsTheirThread() {
        android.os.HandlerThread videoThread = new android.os.HandlerThread("VideoThread");
        // The thread is started before its field is set, so a view can post to its looper at once.
        videoThread.start();
        // The thread is written by reflection into VideoView's static field "videoThread";
        // PlayerScreensTest and PlayerVodMessagesTest call this too.
        org.robolectric.util.ReflectionHelpers.setStaticField(VideoView.class, "videoThread", videoThread);
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Adds the fragment to the screen and returns it once its view is made. */
    private static <F extends Fragment> F host(FragmentActivity screen, F fragment) {
        // A fragment added to android.R.id.content lies over whatever the screen already shows, so
        // several host calls on one screen stack up.
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitAllowingStateLoss();
        // Running the pending transaction now creates the view before the assert; the failure
        // message names the fragment class.
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(fragment.getClass().getSimpleName() + " has no view", fragment.getView());
        return fragment;
    }

    /** The screen its caller started, opened with the caller's intent. */
    private <T extends FragmentActivity> T started(android.app.Activity caller, Class<T> cls) {
        Intent next = org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity();
        // The class name is checked first, so a launch of the wrong screen fails with a clear
        // mismatch.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return openScreen(cls, next);
    }

    @Test
    public void recordingScreensOpenFromTheirCallersOnTheirFirstStep() {
        // The launches below run as a signed-in user.
        com.valrirel.fangyan.AppGlobalInfor.sUserAccount.mobile = "13800000000";
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each started call takes the next started intent, so each launch must be checked before
        // the next one.
        CommonUtil.lunchShooting(caller, false);
        assertTrue(step(started(caller, VodActivity.class)) instanceof VodRecordFragment);
        // With a task id, name and type 2, the launcher starts the task vod screen in task mode.
        CommonUtil.lunchShooting(caller, false, "t-2", "bridge", 2);
        TaskVodActivity taskVod = started(caller, TaskVodActivity.class);
        assertTrue(taskVod.isTaskMode() && step(taskVod) instanceof VodRecordFragment);
        CommonUtil.lunchShooting(caller, true);
        assertTrue(started(caller, LiveActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.frame_shooting_live) instanceof LivePrepareFragment);
        // The task is taken through the JavaScript bridge, which starts TaskShootingActivity on
        // the vod prepare step showing the task's desc.
        new TaskScheduleJavaScript(caller, null).taskTake("{\"task_id\":\"t-3\",\"task_type\":\"vod\",\"desc\":\"old bridge\"}");
        TaskShootingActivity task = started(caller, TaskShootingActivity.class);
        assertTrue(step(task) instanceof TaskPrepareVodFragment);
        // The assert message is the list of visible texts, so a failure shows what was on screen.
        assertTrue(visibleTexts(task).toString(), visibleTexts(task).contains("old bridge"));
    }

    @Test
    public void liveScreenOpensOnItsSettingStepAndBackLeavesIt() {
        LiveActivity live = openScreen(LiveActivity.class, intent(LiveActivity.class));
        assertTrue(live.findViewById(R.id.surface) instanceof GLSurfaceView);
        Fragment prepare = live.getSupportFragmentManager().findFragmentById(R.id.frame_shooting_live);
        assertTrue(prepare instanceof LivePrepareFragment);
        assertTrue(live.getSupportFragmentManager().findFragmentById(R.id.fl_prepare_container)
                instanceof LivePrepareSettingFragment);

        // The stand-in camera gives no frames, so the recorder may already have shut the live
        // down (state 3, its timeout): then back asks before leaving; otherwise it leaves at once.
        boolean shutDown = live.getState() == 3;
        // Back is pressed only after the state has been read, since the branch below depends on
        // the state before the press.
        live.onBackPressed();
        if (shutDown) {
            android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(ask instanceof com.valrirel.fangyan.act.dialog.ConfirmDialog && ask.isShowing());
        } else {
            assertTrue(live.isFinishing());
        }
    }

    @Test
    public void taskLiveScreenKeepsItsTask() {
        // The task id, name and type go in as the three EXTRA_ keys that the task screens read.
        Intent i = intent(TaskLiveActivity.class).putExtra("EXTRA_TASKID", "t-1")
                .putExtra("EXTRA_TASK_NAME", "street").putExtra("EXTRA_TASK_TYPE", 1);
        TaskLiveActivity screen = openScreen(TaskLiveActivity.class, i);
        assertEquals("t-1", screen.getShootingTaskId());
        assertEquals(1, screen.getTaskType());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void vodScreenStartsOnRecordStepAndLeavesWithNothingRecorded() {
        VodActivity vod = openScreen(VodActivity.class, intent(VodActivity.class));
        assertTrue(vod.getSupportFragmentManager().findFragmentById(R.id.frame_shooting)
                instanceof VodRecordFragment);
        // No clip has been recorded, so the fragment list is empty and back finishes the screen at
        // once.
        assertEquals(0, vod.getFragmentList().size());

        vod.onBackPressed();
        assertTrue(vod.isFinishing());
    }

    @Test
    public void taskVodScreenIsInTaskModeForTaskType2() {
        // Task type 2 is enough to put the vod screen into task mode.
        Intent i = intent(TaskVodActivity.class).putExtra("EXTRA_TASKID", "t-2")
                .putExtra("EXTRA_TASK_TYPE", 2);
        TaskVodActivity screen = openScreen(TaskVodActivity.class, i);
        assertTrue(screen.isTaskMode());
        assertEquals("t-2", screen.getShootingTaskId());
    }

    /**
     * Most of the shooting screens hold their current step in frame_shooting; the live screen uses
     * frame_shooting_live.
     */
    private static Fragment step(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.frame_shooting);
    }

    @Test
    public void taskAndFreeShootingScreensOpenOnThePrepareStepOfTheirMode() {
        NoTaskShootingActivity free = openScreen(NoTaskShootingActivity.class, intent(NoTaskShootingActivity.class));
        assertNotNull(free.findViewById(R.id.surface));
        assertTrue(step(free) instanceof NoTaskPrepareVodFragment);

        NoTaskShootingActivity freeLive = openScreen(NoTaskShootingActivity.class,
                intent(NoTaskShootingActivity.class).putExtra("shooting_mode", 1));
        assertTrue(step(freeLive) instanceof NoTaskPrepareLiveFragment);

        PrizeTaskShootingActivity prize = openScreen(PrizeTaskShootingActivity.class,
                intent(PrizeTaskShootingActivity.class).putExtra("EXTRA_TASKID", "p-1")
                        .putExtra("EXTRA_TASK_NAME", "bridge"));
        // vid takes the EXTRA_TASK_NAME value "bridge", not the task id "p-1".
        assertEquals("bridge", prize.vid);
        assertTrue(step(prize) instanceof NoTaskPrepareVodFragment);

        // Without a task extra the screen shoots the live test task.
        TaskShootingActivity task = openScreen(TaskShootingActivity.class, intent(TaskShootingActivity.class));
        // The live prepare step confirms that the live test task was picked.
        assertTrue(step(task) instanceof TaskPrepareLiveFragment);
        assertFalse(task.isFinishing());
    }

    @Test
    public void leavingATaskShootingTellsTheTaskListsToReload() {
        TaskShootingActivity task = openScreen(TaskShootingActivity.class, intent(TaskShootingActivity.class));
        task.onBackPressed();
        assertTrue(task.isFinishing());
        java.util.List<Intent> sent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents();
        assertEquals("com.valrirel.fangyan.task.reload", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void liveStepsOpenWithTheirLayouts() {
        LiveActivity live = openScreen(LiveActivity.class, intent(LiveActivity.class));
        // The share step comes once the prepare step holds the live's data.
        final com.valrirel.fangyan.http.data.LiveData data = new com.valrirel.fangyan.http.data.LiveData();
        // The share step reads only this data from its listener, so vid and title are all it
        // needs.
        data.vid = "v-1";
        data.title = "street";
        LivePrepareShareFragment share = new LivePrepareShareFragment();
        share.setListener(new LivePrepareShareFragment.OnPrepareShareListener() {
            public void saveSetting(String key, Object value) {
            }

            // Returning the default makes the step use its own defaults; saveSetting keeps
            // nothing.
            public Object loadSetting(String key, Object defVal) {
                return defVal;
            }

            public void onLiveReady(boolean canWatch) {
            }

            public com.valrirel.fangyan.http.data.LiveData getLiveData() {
                return data;
            }
        });
        // Each host call lays a new step over the same live screen and checks one view of its
        // layout.
        assertNotNull(host(live, share).getView().findViewById(R.id.btn_start));
        assertNotNull(host(live, new LivePrepareCountFragment()).getView().findViewById(R.id.tv_start_count));
        assertNotNull(host(live, new LiveRecordFragment()).getView().findViewById(R.id.shooting_pager));
    }

    @Test
    public void vodStepsOpenWithTheirLayouts() {
        VodActivity vod = openScreen(VodActivity.class, intent(VodActivity.class));
        assertNotNull(host(vod, new VodPrepareFragment()).getView().findViewById(R.id.start));
        assertNotNull(host(vod, new VodPreviewFragment()).getView().findViewById(R.id.progress));
        // The share step comes once a clip is recorded: the device stand-in gives the file its
        // duration.
        java.io.File clip = new java.io.File(com.valrirel.fangyan.core.util.RecorderUtil.getRecordDirectory(), "clip.mp4");
        // The record directory may not exist yet on a fresh run, so it is created before the file
        // is written.
        clip.getParentFile().mkdirs();
        try {
            java.io.FileOutputStream out = new java.io.FileOutputStream(clip);
            out.write(new byte[] {0, 0, 0, 8});
            out.close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The metadata attaches a 2000 ms duration to the clip's path; the file holds only four
        // bytes.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getPath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The screen is handed the clip with the same 2000 ms as its metadata before the share
        // step is added.
        vod.onFragment(0, 2000, clip.getPath());
        assertNotNull(host(vod, new VodShareFragment("")).getView().findViewById(R.id.common_title_text));
    }

    @Test
    public void freeShootingStepsOpenWithTheirLayouts() {
        NoTaskShootingActivity free = openScreen(NoTaskShootingActivity.class, intent(NoTaskShootingActivity.class));
        // All six free steps are stacked on one screen, and each check reads only the view it
        // names.
        assertNotNull(host(free, new NoTaskPrepareLiveFragment()).getView().findViewById(R.id.description));
        assertNotNull(host(free, new NoTaskPrepareVodFragment()).getView().findViewById(R.id.start));
        assertNotNull(host(free, new NoTaskRecordVodFragment()).getView().findViewById(R.id.stop));
        assertNotNull(host(free, new NoTaskRecordLiveFragment()).getView().findViewById(R.id.video_people));
        assertNotNull(host(free, new NoTaskPreviewVodFragment()).getView().findViewById(R.id.progress));
        assertNotNull(host(free, new NoTaskShareVodFragment()).getView().findViewById(R.id.switch_frame_1));
    }

    @Test
    public void taskShootingStepsOpenWithTheirLayouts() {
        TaskShootingActivity task = openScreen(TaskShootingActivity.class, intent(TaskShootingActivity.class));
        // The task screen hosts the five task steps in the same way: one view per layout.
        assertNotNull(host(task, new TaskPrepareLiveFragment()).getView().findViewById(R.id.status));
        assertNotNull(host(task, new TaskPrepareVodFragment()).getView().findViewById(R.id.start));
        assertNotNull(host(task, new TaskRecordLiveFragment()).getView().findViewById(R.id.control_panel_2));
        assertNotNull(host(task, new TaskRecordVodFragment()).getView().findViewById(R.id.stop));
        assertNotNull(host(task, new TaskPreviewVodFragment()).getView().findViewById(R.id.progress));
    }

    @Test
    public void baseStepsHoldTheirScreenWhileAttached() {
        LiveActivity live = openScreen(LiveActivity.class, intent(LiveActivity.class));
        ShootingFragment step = new ShootingFragment();
        LiveFragment liveStep = new LiveFragment();
        // The steps are added by tag with no container; being attached is enough for each to hold
        // its activity.
        live.getSupportFragmentManager().beginTransaction().add(step, "s").add(liveStep, "l")
                .commitAllowingStateLoss();
        live.getSupportFragmentManager().executePendingTransactions();
        assertEquals(live, step.activity);
        assertEquals(live, liveStep.liveActivity);

        VodActivity vod = openScreen(VodActivity.class, intent(VodActivity.class));
        VodFragment vodStep = new VodFragment();
        vod.getSupportFragmentManager().beginTransaction().add(vodStep, "v").commitAllowingStateLoss();
        vod.getSupportFragmentManager().executePendingTransactions();
        assertEquals(vod, vodStep.vodActivity);

        NoTaskShootingActivity free = openScreen(NoTaskShootingActivity.class, intent(NoTaskShootingActivity.class));
        NoTaskShootingFragment freeStep = new NoTaskShootingFragment();
        free.getSupportFragmentManager().beginTransaction().add(freeStep, "n").commitAllowingStateLoss();
        free.getSupportFragmentManager().executePendingTransactions();
        // The free and task base steps keep their screen in a field named activity, the same name
        // ShootingFragment uses.
        assertEquals(free, freeStep.activity);

        TaskShootingActivity task = openScreen(TaskShootingActivity.class, intent(TaskShootingActivity.class));
        TaskShootingFragment taskStep = new TaskShootingFragment();
        task.getSupportFragmentManager().beginTransaction().add(taskStep, "t").commitAllowingStateLoss();
        task.getSupportFragmentManager().executePendingTransactions();
        assertEquals(task, taskStep.activity);

        // Removing the vod step detaches it, which sets its vodActivity back to null.
        vod.getSupportFragmentManager().beginTransaction().remove(vodStep).commitAllowingStateLoss();
        vod.getSupportFragmentManager().executePendingTransactions();
        assertEquals(null, vodStep.vodActivity);
    }

    /** A toggle with a checked-state selector shows its checked image once clicked. */
    @Test
    public void aToggleShowsItsCheckedImageOnceClicked() {
        // The toggle is created with no attributes, so only the drawable set below decides its
        // image.
        Toggle toggle = new Toggle(RuntimeEnvironment.getApplication(), null);
        android.graphics.drawable.StateListDrawable selector = new android.graphics.drawable.StateListDrawable();
        android.graphics.drawable.ColorDrawable checkedImage = new android.graphics.drawable.ColorDrawable(0xff00ff00);
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so the checked state has to be added first.
        selector.addState(new int[] {android.R.attr.state_checked}, checkedImage);
        selector.addState(new int[0], new android.graphics.drawable.ColorDrawable(0xffff0000));
        toggle.setImageDrawable(selector);
        // The click makes the toggle checked, and the selector's current drawable becomes the
        // checked image.
        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertEquals(checkedImage, toggle.getDrawable().getCurrent());
    }
}
