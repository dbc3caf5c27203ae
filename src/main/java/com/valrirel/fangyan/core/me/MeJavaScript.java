/*
 * Exposes methods that page JavaScript in a WebView can call; only the methods marked
 * @JavascriptInterface are reachable from the script. Navigation calls build an Intent on the held
 * Activity and pass the script's arguments as extras, unparsed. The taskVod calls return
 * BackendBridge results straight back to the script. Every call arrives on a WebView background
 * thread, not the UI thread.
 */
package com.valrirel.fangyan.core.me;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.account.UserInforActivity;
import com.valrirel.fangyan.activity.discover.DiscoverVideoDetailActivity;
import com.valrirel.fangyan.activity.me.SettingActivity;
import com.valrirel.fangyan.activity.pay.PayActivity;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.activity.shooting.TaskShootingActivity;
import com.valrirel.fangyan.activity.task.TaskPublishActivity;
import com.valrirel.fangyan.activity.task.TaskScheduleActivity;
import com.valrirel.fangyan.core.task.TaskCommonJavaScript;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.setting.AppNetConfig;

public class MeJavaScript extends TaskCommonJavaScript {

    /**
     * Kept as an Activity rather than a plain Context because gotoPay needs
     * startActivityForResult.
     */
    private Activity mContext;

    public MeJavaScript(Activity context) {
        super(context);
        mContext = context;
    }

    /**
     * Both arguments reach PayActivity as String extras, and the outcome comes back to mContext's
     * onActivityResult under request code 33.
     */
    @JavascriptInterface
    public void gotoPay(String isLack, String amount) {
        Intent intent = new Intent(mContext, PayActivity.class);
        intent.putExtra("ACTION_ISLACK", isLack);
        intent.putExtra("ACTION_AMOUNT", amount);
        mContext.startActivityForResult(intent, 33);
    }


    /**
     * Reopens MainActivity carrying a custom action, which MainActivity has to check for. No flags
     * are set, so MainActivity's launch mode decides whether a new instance is created.
     */
    @JavascriptInterface
    public void showTasklist() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction("com.valrirel.fangyan.me.show.tasklist");
        mContext.startActivity(intent);
    }

    /**
     * Opens TaskPublishActivity with AppNetConfig.TASK_PUBLISH_URL, and with the extra
     * hidePublishBt set to false.
     */
    @JavascriptInterface
    public void addTask() {
        Intent intent = new Intent(mContext, TaskPublishActivity.class);
        intent.putExtra("taskPublishUrl", AppNetConfig.TASK_PUBLISH_URL);
        intent.putExtra("hidePublishBt", false);
        mContext.startActivity(intent);
    }

    /**
     * Passes the task JSON text unparsed under the extra task, so parsing is left to
     * TaskShootingActivity.
     */
    @JavascriptInterface
    public void taskTake(String taskJson) {
        Intent intent = new Intent(mContext, TaskShootingActivity.class);
        intent.putExtra("task", taskJson);
        mContext.startActivity(intent);
    }

    /**
     * Blocks the WebView's JavaScript thread until BackendBridge answers, then hands the text back
     * to the script.
     */
    @JavascriptInterface
    public String taskVodInfo(String taskId) {
        return BackendBridge.getInstance().taskVodInfo(taskId);
    }

    /**
     * Returns BackendBridge's boolean for taskId to the script.
     */
    @JavascriptInterface
    public boolean taskVodUpload(String taskId) {
        return BackendBridge.getInstance().taskVodUpload(taskId);
    }

    @JavascriptInterface
    public String taskVodUploadprogress(String taskId) {
        return BackendBridge.getInstance().taskVodInfo(taskId);
    }


    /**
     * Logs the JSON and passes it unparsed to NoTaskPlayerActivity under the extra video.
     */
    @JavascriptInterface
    public void playVideo(String videoJson) {
        Log.d(TAG, "playVideo  jsonVideo : " + videoJson);
        Intent intent = new Intent(mContext, NoTaskPlayerActivity.class);
        intent.putExtra("video", videoJson);
        mContext.startActivity(intent);
    }

    /**
     * Opens DiscoverVideoDetailActivity with the page address under the extra url.
     */
    @JavascriptInterface
    public void showVideoDetail(String url) {
        Log.d(TAG, "showVideoDetail  url : " + url);
        Intent intent = new Intent(mContext, DiscoverVideoDetailActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * Opens TaskScheduleActivity with the id under the extra taskId.
     */
    @JavascriptInterface
    public void showTaskSchedule(String taskId) {
        Log.d(TAG, "showTaskSchedule taskId: " + taskId);
        Intent intent = new Intent(mContext, TaskScheduleActivity.class);
        intent.putExtra("taskId", taskId);
        mContext.startActivity(intent);
    }

    /**
     * Opens UserInforActivity with no extras.
     */
    @JavascriptInterface
    public void showUserInfor() {
        Log.d(TAG, "showUserInfor ");
        Intent intent = new Intent(mContext, UserInforActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Hands the held Activity to SettingActivity.launch.
     */
    @JavascriptInterface
    public void gotoSetting() {
        SettingActivity.launch(mContext);
    }
}
