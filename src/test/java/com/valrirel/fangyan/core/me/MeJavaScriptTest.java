/*
 * Calls the me page's script bridge directly on a plain FragmentActivity and checks what it starts
 * or returns. It should open the task schedule screen with the task id, and the task publishing
 * screen with the configured publish URL. For a video with no upload record it should return
 * upload info that reads as finished.
 */
package com.valrirel.fangyan.core.me;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.activity.task.TaskPublishActivity;
import com.valrirel.fangyan.activity.task.TaskScheduleActivity;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The script bridge of the "me" page.
 */
public class MeJavaScriptTest extends AppTestCase {

    @Test
    public void mePageOpensTaskScheduleAndTaskPublishing() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The bridge is built on the activity alone; no page or fragment is involved.
        MeJavaScript js = new MeJavaScript(a);
        js.showTaskSchedule("t3");
        Intent schedule = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("t3", schedule.getStringExtra("taskId"));

        js.addTask();
        Intent publish = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskPublishActivity.class.getName(), publish.getComponent().getClassName());
        // The publish URL comes from the app's network settings, since addTask takes no arguments
        // from the page.
        assertEquals(AppNetConfig.TASK_PUBLISH_URL, publish.getStringExtra("taskPublishUrl"));
    }

    @Test
    public void uploadInfoOfVideoWithoutRecordReadsAsFinished() {
        ServicePartTest.bindBackend();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Even with not_finish set to true, a file with no stored record comes back with status
        // done and progress 1.0.
        String info = new MeJavaScript(a).taskVodInfo("{\"vod_name\":\"/sdcard/none.mp4\",\"not_finish\":true}");
        assertTrue(info, info.contains("\"status\":\"done\""));
        assertTrue(info, info.contains("\"progress\":1.0"));
    }
}
