/*
 * Extends the common bridge with actions for a task page: viewing, publishing and accepting tasks,
 * paying, and leaving. Publishing and accepting are forwarded to a TaskJavaScriptCallback given
 * through setCallBack; without one they only log. Acceptance is refused with a toast when the
 * network status is 2G.
 */
package com.valrirel.fangyan.core.task;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetworkStatus;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.pay.PayActivity;
import com.valrirel.fangyan.activity.task.TaskDetailActivity;
import com.valrirel.fangyan.core.mapping.task.TaskInfor;

public class TaskJavaScript extends TaskCommonJavaScript {

	/**
	 * The same Activity as the parent's field, kept again here because the parent's is private.
	 */
	private Activity mContext;
	private TaskJavaScriptCallback mCallback;
	/**
	 * Keeps the last JSON passed to taskPublish, even when no callback is set.
	 */
	private String mTaskInforJsonData;

	private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.152 Safari/535.19";
	private static final String JS_CALLBACK = "javascript:window.App.callback('%s',%s);";
	public static final String TAG = TaskJavaScript.class.getSimpleName();

	public static interface TaskJavaScriptCallback {
		public void taskPublish(TaskInfor task);

		public void taksAccept(String hwId, String taskId);
	}

	public TaskJavaScript(Activity mContext) {
		super(mContext);
		this.mContext = mContext;
	}

	@JavascriptInterface
	public void taskView(String noWatermarkUrl) {
		Log.d(TAG, "taskView url: " + noWatermarkUrl);
		Intent intent = new Intent(mContext, TaskDetailActivity.class);
		intent.putExtra("taskViewUrl", noWatermarkUrl);
		// The extra "hidePublishBt" is set to true for the detail screen.
		intent.putExtra("hidePublishBt", true);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void taskPublish(String jsonData) {
		Log.d(TAG, "taskPublish jsonData : " + jsonData);
		this.mTaskInforJsonData = jsonData;
		if (mCallback != null) {
			TaskInfor task = null;
			// Null or empty JSON goes to the callback as a null task instead of being parsed.
			if (mTaskInforJsonData == null || mTaskInforJsonData.length() == 0)
				task = null;
			else
				task = JacksonUtils.shareJacksonUtils().parseJson2Obj(jsonData,
						TaskInfor.class);
			mCallback.taskPublish(task);
		}
	}

	@JavascriptInterface
	public void taskAccept(String taskId, String hwId) {
		Log.d(TAG, "showGrabbingDialog  hwId : " + hwId + "  taskId : "
				+ taskId);
		// The network check runs only when a callback is set; on 2G the callback is skipped.
		if (mCallback != null) {
			NetworkStatus net = NetworkStatus.getNetworkStatus(mContext);
			if (net == NetworkStatus.NETWORK_2G) {
				Toast.makeText(mContext,
						R.string.task_tips_can_not_accept_task,
						Toast.LENGTH_SHORT).show();
			} else {
				mCallback.taksAccept(taskId, hwId);
			}
		}

	}

	public void setCallBack(TaskJavaScriptCallback callback) {
		this.mCallback = callback;
	}

	@JavascriptInterface
	public void gotoPay(String errMsg, String amount) {
		Log.d("star", "showGrabbingDialog  amount : " + amount + "  msg:"
				+ errMsg);
		Intent intent = new Intent(mContext, PayActivity.class);
		intent.putExtra("ERR_MES", errMsg);
		// Concatenating with an empty string turns a null amount into the text "null".
		intent.putExtra("ACTION_AMOUNT", "" + amount);
		// Request code 1 is the value onActivityResult will receive for this payment screen.
		mContext.startActivityForResult(intent, 1);
	}

	@JavascriptInterface
	public void exitTask() {
		mContext.finish();
	}

}
