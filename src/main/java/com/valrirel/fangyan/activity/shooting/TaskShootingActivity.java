/*
 * Runs the shooting screen for one task. It parses the task from the intent extra "task", then
 * extends the base class's prepare, URL-ready and record-state callbacks to swap fragments and
 * move the shooting state through 0, 1 and 2. For live tasks it also opens and closes the live
 * session, registers the video with the server and passes state values to updateVideoState. When a
 * live recording stops, either normally or through a task-end message, a rating popup appears, and
 * dismissing it sends the rating and closes the activity.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.core.util.TestUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.data.AddVideoParam;
import com.valrirel.fangyan.http.data.BaseData;
import com.valrirel.fangyan.http.data.GetLiveUrlData;
import com.valrirel.fangyan.http.data.RatingTaskParam;
import com.valrirel.fangyan.http.data.TaskData;
import com.valrirel.fangyan.http.data.TaskDetailData;
import com.valrirel.fangyan.http.data.TaskDetailParser;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;

public class TaskShootingActivity extends ShootingActivity {
	protected final static String TAG = TaskShootingActivity.class
			.getSimpleName();

	/**
	 * Falls back to a test task when parsing fails, so most methods read it without a null check.
	 */
	private TaskDetailData task;
	private TipsRating ratingTips;
	/**
	 * Set only by onPacketReceived when a task-end message arrives. It decides whether
	 * finishTaskNoRating runs and which rating title is shown.
	 */
	private boolean endedByMessage;

	@Override
	protected void loadTask() {
		String str = getIntent().getStringExtra("task");
		Log.v(TAG, "@@@@@@@@@@ task:" + str);
		task = new TaskDetailParser().parse(str);
		// A null result or one failing isShootingValid is replaced, so task is non-null once
		// super.loadTask() is reached.
		if (task == null || !task.isShootingValid()) {
			Log.w(TAG, "invalid intent, no task data: " + str + "  " + task);
			task = TestUtil.getTestTaskDetail(true);
		}
		super.loadTask();
		taskInfoView.setText(task.description);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// In state 0 a back press closes the screen only when not recording. In any other state it
		// shows the controls when idle, or stops the recording while recording.
		if (shootingState == 0) {
			if (!recording)
				finish();
		} else {
			if (!recording)
				showControls();
			else
				stopRecord(true);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() and reads task.taskId, which relies on loadTask having set
		// task.
		Util.onTaskExit(this, task.taskId);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.shooting_task_activity;
	}
	
	@Override
	protected String getLiveId() {
		return task.liveId;
	}

    @Override
    protected int getTaskMode() {
        // A null task also yields MODE_LIVE, because only a present, non-live task selects VOD.
        int mode = (task != null && !task.isLive()) ? AbsRecorder.MODE_VOD : AbsRecorder.MODE_LIVE;
        return (mode == AbsRecorder.MODE_VOD) ? AbsRecorder.MODE_VOD : AbsRecorder.MODE_LIVE;
    }
    
	@Override
	protected void showPrepare(boolean isLive) {
		super.showPrepare(isLive);
		if (task != null) {
			setShootingState(0);
			showView(true, soundButton);
			showView(true, beautyButton);
			if (isLive) {
				showFragment(new TaskPrepareLiveFragment());
			} else {
				TaskPrepareVodFragment f = new TaskPrepareVodFragment();
				// The VOD prepare fragment receives task.isContinue as its prepared flag.
				f.setPrepared(task.isContinue);
				showFragment(f);
			}
		}
	}
	
	@Override
	protected boolean onLiveUrlReady(boolean isLive, GetLiveUrlData data) {
		if (super.onLiveUrlReady(isLive, data)) {
			// The recorder takes task.liveUrl, not a value from data. Either way the state becomes
			// 1: on success the value 1 is reported and the preview resumes, and on failure
			// onReady runs, which reports 3.
			recorder.setLiveInfo(task.liveUrl);
			setShootingState(1);
			if (recorder.startRecord()) {
				reportLiveState(1);
				resumePreview();
			} else {
				onReady();
			}
			showView(false, beautyButton);
			
			if (isLive) {
				if (NetworkMonitor.isMobile(this)) {
					Toast.show(this, R.string.toast_not_wifi);
				}
				// The live session is opened before addVideo registers the video, and only on the
				// live path.
				setLiveSession(true, task.liveId);
				addVideo();
				showFragment(new TaskRecordLiveFragment());
			} else {
				showFragment(new TaskRecordVodFragment());
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean onRecordStateReady(boolean isLive, boolean recordSuccess) {
		if (super.onRecordStateReady(isLive, recordSuccess)) {
			stopPreview();
			// If the recorder still reports recording after stopPreview, onStopFailed runs and
			// false is returned.
			if (!recorder.isRecording()) {
				reportLiveState(2);
				setShootingState(2);
				if (isLive) {
					setLiveSession(false, task.liveId);
					
					// Without an end message the task is ended directly. The rating popup appears
					// in both cases.
					if (endedByMessage == false)
						finishTaskNoRating();
					showRatingTips();
				} else {
					showView(false, beautyButton);
					showView(false, soundButton);
					// The flash is switched off and the preview fragment is shown only for a
					// successful recording. On failure the state is still 2, but no fragment is
					// shown.
					if (recordSuccess) {
						if (flashButton.isSelected())
							toggleFlash(flashButton);
						showFragment(new TaskPreviewVodFragment());
					}
				}
				return true;
			} else {
				onStopFailed();
			}
		}
		return false;
	}

	@Override
	protected void onRecordFile(RecordFile rf) {
		// User and task info are attached before the base class handles the file.
		rf.initUserInfo();
		rf.setTaskInfo(task);
		super.onRecordFile(rf);
	}

	@Override
	protected void onReady() {
		super.onReady();
		reportLiveState(3);
	}

	private void addVideo() {
		// Only live tasks are registered, and a failure is only logged with the reason, or an
		// empty string when there is no response.
		if (task != null && task.isLive()) {
			AddVideoParam apiParam = AddVideoParam.create(task);
			apiClient.request(apiParam, new IDataCallback() {
				@Override
				public void onReceiveData(IData data) {
					onAddVideoResult((BaseData) data);
				}

				public void onAddVideoResult(BaseData data) {
					if (data == null || !data.ok) {
						Log.w(TAG, "add video failed: "
								+ (data != null ? data.reason : ""));
					}
				}
			});
		}
	}

	private void reportLiveState(int videoState) {
		// Non-live tasks never report a state.
		if (task != null && task.isLive()) {
			updateVideoState(task.liveId, videoState);
		}
	}
	
	// Ends the task directly, used when no end message was received.
	private void finishTaskNoRating() {
		endedByMessage = false;
		Util.finishTask(apiClient, task, false);
	}

	private void rateTask(int rating) {
		// A failure is only logged. The rating is not resent.
		RatingTaskParam apiParam = RatingTaskParam.create(task, true,
				rating);
		apiClient.request(apiParam, new IDataCallback() {
			@Override
			public void onReceiveData(IData data) {
				onRatingResult((BaseData) data);
			}

			public void onRatingResult(BaseData data) {
				if (data == null || !data.ok) {
					Log.w(TAG, "rating task api failed: "
							+ (data != null ? data.reason : ""));
				}
			}
		});
	}

	private void showRatingTips() {
		// The popup is built once and reused. Its title follows endedByMessage, and it always
		// shows the host-side user.
		if (ratingTips == null) {
			ratingTips = createRatingTips();
		}
		ratingTips.setRatingTitle(endedByMessage);
		ratingTips.showUser(task, true);
		ratingTips.showAtCenter(getWindow().getDecorView());
	}

	TaskData getTask() {
		return task;
	}

	@SuppressLint("InflateParams")
	private TipsRating createRatingTips() {
		final TipsRating tips = new TipsRating(this,
				LayoutInflater.from(this).inflate(R.layout.tips_rating, null));
		// Any dismissal, including the ok button, sends the rating and finishes the activity. A
		// bar value of 3.5 is sent as 3.
		tips.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rateTask(tips.getRating());
				finish();
			}
		});
		return tips;
	}

	@Override
	public boolean onPacketReceived(MessagePacket packet, BarrBody body) {
		if (Util.isTaskEndMessage(packet)) {
			// The flag is set before onRecordStateReady, so finishTaskNoRating is skipped and the
			// end-message title is used. The packet counts as handled, and any other packet goes
			// to super.
			endedByMessage = true;
			onRecordStateReady(true, true);
		} else {
			return super.onPacketReceived(packet, body);
		}
		return true;
	}
}
