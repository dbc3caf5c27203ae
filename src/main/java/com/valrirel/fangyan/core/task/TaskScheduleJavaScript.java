/*
 * Bridges a task schedule web page to the app. It reads and uploads task video state through
 * BackendBridge, opens the shooting and player screens, and completes tasks. finishTask checks the
 * video info, then shows a confirmation dialog on the UI thread. Confirming calls the completion
 * API, and the response is wrapped into script and passed to the fragment's callJsMethod. The
 * dialog, pending task id and Api object are created once and reused.
 */
package com.valrirel.fangyan.core.task;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.activity.shooting.TaskShootingActivity;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.http.Api;
import com.valrirel.fangyan.http.data.CompleteTaskParam;
import com.valrirel.fangyan.http.data.OrigData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.service.BackendBridge;

public class TaskScheduleJavaScript extends TaskCommonJavaScript {

	private FragmentActivity mContext;
	private BaseWebFragment mFragment;

	private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.152 Safari/535.19";
	private static final String JS_CALLBACK = "javascript:window.App.callback('%s',%s);";
	public static final String TAG = TaskScheduleJavaScript.class
			.getSimpleName();

	public TaskScheduleJavaScript(Activity context, BaseWebFragment fragment) {
		super(context);
		// The cast throws ClassCastException unless the Activity is a FragmentActivity, which the
		// dialog needs for its support fragment manager.
		this.mContext = (FragmentActivity) context;
		this.mFragment = fragment;

	}

	@JavascriptInterface
	public String taskVodInfo(String taskId) {
		return BackendBridge.getInstance().taskVodInfo(taskId);
	}

	@JavascriptInterface
	// 立即上传
	public boolean taskVodUpload(String taskId) {
		return BackendBridge.getInstance().taskVodUpload(taskId);

	}

	@JavascriptInterface
	// 获取上传进度
	public String taskVodUploadprogress(String taskId) {
		// Uses the same backend call as taskVodInfo, so the page gets the full info string.
		return BackendBridge.getInstance().taskVodInfo(taskId);
	}

	@JavascriptInterface
	public void finishTask(String task_id) {
		Log.v(TAG, "finishTask: " + task_id);
		// Only a four-entry result is handled; null or any other length ends the call without a
		// tip.
		String[] vodInfo = BackendBridge.getInstance().taskVodInfo2(task_id);

		if (vodInfo != null && vodInfo.length == 4) {

			// Entry 2 becomes the task id that gets completed, so without it nothing is shown.
			if (vodInfo[2]==null) {
				return;
			}
			
			// Only entry 0 present with entry 1 null reaches the dialog. Entry 0 null gives the
			// no-file tip, and both present give the not-finished tip.
			if (vodInfo[0] == null) {
				showTip( R.string.err_task_upload_no_file);
				return;
			} else if (vodInfo[1] == null) {
			} else {
				showTip(R.string.err_task_upload_not_finished);
				return;
			}
			showConfirmDialog(vodInfo);

		}
	}

	@JavascriptInterface
	public void taskTake(String jsonTask) {
		Intent intent = new Intent(mContext, TaskShootingActivity.class);
		intent.putExtra("task", jsonTask);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void playVideo(String jsonVideo) {
		Log.d(TAG, "playVideo  jsonVideo : " + jsonVideo);
		Intent intent = new Intent(mContext, NoTaskPlayerActivity.class);
		intent.putExtra("video", jsonVideo);
		mContext.startActivity(intent);
	}

	private void showTip(final int tip) {
		// Called from the bridge thread, so the toast is posted to the UI thread.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(mContext, tip,
						Toast.LENGTH_SHORT);
				toast.show();

			}
		});
	}

	/**
	 * Created on first use and kept; its callback completes whatever mPendingTaskId holds at click
	 * time.
	 */
	TastConfirmDialogFragment dialog;
	private Api mApi;
	private String mPendingTaskId;

	private void showConfirmDialog(final String[] vodInfo) {
		final FragmentActivity act = mContext;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Set on every call, so a reused dialog confirms the latest task and not the one
				// it was built for.
				mPendingTaskId = vodInfo[2];
				if (dialog == null) {
					TastConfirmDialogFragment.ConfirmDialogCallBack callback =

					new TastConfirmDialogFragment.ConfirmDialogCallBack() {
						@Override
						public void onRightClick(View v) {
							completeTask(mPendingTaskId);
						}

						@Override
						public void onLeftClick(View v) {
						}

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
						}// checkbox

					};

					dialog = new TastConfirmDialogFragment(callback,
							act.getString(R.string.dialog_task_finish),
							act.getString(R.string.cancel),
							act.getString(R.string.ok));
				}

				// The same instance is reused, so it is dismissed before being shown again.
				dialog.dismiss();
				dialog.show(act.getSupportFragmentManager(), "");
			}
		});

	}

	/**
	 * The Api is created on the first completion and reused afterwards.
	 */
	private void completeTask(String task_id) {
		Api api;
		if (mApi == null) {
			mApi = api = new Api(mContext);
		} else {
			api = mApi;
		}
		Log.v(TAG, "completeTask: " + task_id);
		CompleteTaskParam p = CompleteTaskParam.create(task_id);
		api.completeTask(p, new IDataCallback<OrigData>() {

			@Override
			public void onData(OrigData data) {
				// A null response becomes a null string before JsStringUtil wraps it into script.
				String json = data == null ? null : data.origString;
				json = JsStringUtil.getCompleteTaskCallbackJs(json);
				Log.v(TAG, "completeTask js: " + json);
				mFragment.callJsMethod(json);
			}

		});
	}

}
