/*
 * Plays a task's video, live or on demand, from a task detail passed as the "task" intent extra.
 * initData parses that string and fills the inherited videoData, whose live flag then picks the
 * dialog layout, the hide delay, which panel is set up and what the back key does. In live mode a
 * control panel sends numbered commands to videoData.auther, copied from the task's accUserId.
 * Stopping goes through a confirm dialog that submits the task and then shows a rating popup. A
 * remote task-end message reaches the same popup with taskEnded set, and dismissing the popup
 * submits the rating and finishes the activity.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.shooting.msg.CmdMsg;
import com.valrirel.fangyan.core.util.TestUtil;
import com.valrirel.fangyan.http.data.BaseData;
import com.valrirel.fangyan.http.data.RatingTaskParam;
import com.valrirel.fangyan.http.data.TaskDetailData;
import com.valrirel.fangyan.http.data.TaskDetailParser;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;

public class TaskPlayerActivity extends PlayerActivity {

	private final static String logTag = TaskPlayerActivity.class
			.getSimpleName();

	private TaskDetailData taskDetail;

	private ControlPanel controlPanel;
	private TipsRating tipsRating;

	/**
	 * True only after a remote end message and false after submitTask; showRatingTips passes it to
	 * the popup to pick the rating title.
	 */
	private boolean taskEnded;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void initData() {
		super.initData();

		String taskStr = getIntent().getStringExtra("task");
		Log.v(logTag, "@@@@@@@@@@ task:" + taskStr);
		TaskDetailParser parser = new TaskDetailParser();
		taskDetail = parser.parse(taskStr);
		// A null parse or a detail not valid for playback switches to
		// TestUtil.getTestTaskDetail(false) and records setError(-1), so the field copies below
		// always read a non-null detail.
		if (taskDetail == null || !taskDetail.isPlayValid()) {
			Log.w(logTag, "invalid task data:" + taskStr + " " + taskDetail);
			taskDetail = TestUtil.getTestTaskDetail(false);
			setError(-1);
		}

		// Built here because createDialog, initViews, getHideDelay and onBackPressed all branch on
		// videoData.isLiving().
		videoData = new VideoData();
		videoData.setLiving(taskDetail.isLive());
		videoData.owner = taskDetail.userId;
		videoData.nick = taskDetail.nick;
		videoData.avatar = taskDetail.avatar;
		videoData.auther = taskDetail.accUserId;
		videoData.auther_nick = taskDetail.accNick;
		videoData.auther_avatar = taskDetail.accAvator;
		videoData.vid = taskDetail.liveId;
		videoData.vurl = taskDetail.playUrl;
		videoData.desc = taskDetail.description;
	}

	@Override
	public void onBackPressed() {
		// While live, the back key only opens the stop confirmation, because leaving a live task
		// goes through submit and rating.
		if (videoData.isLiving()) {
			showStopConfirm();
		} else
			super.onBackPressed();
	}

	@Override
	protected void initViews() {
		super.initViews();
		if (videoData.isLiving()) {
			setupControlPanel();
		} else {
			setupVodPanel();
		}
	}

	public void showStopConfirm() {
		TastConfirmDialogFragment dialog = new TastConfirmDialogFragment(
				new TastConfirmDialogFragment.ConfirmDialogCallBack() {

					@Override
					public void onRightClick(View v) {
						setViewVisible(controlPanel, false);
						submitTask();
						showRatingTips();
					}

					@Override
					public void onLeftClick(View v) {
					}

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				}, getString(R.string.task_confirm_stop_task));
		dialog.show(getSupportFragmentManager(), "confirm");
	}

	private void setupControlPanel() {
		controlPanel = (ControlPanel) playerDialog.findViewById(R.id.control_panel);
		controlPanel
				.setControlListener(new ControlPanel.ControlListener() {

					@Override
					public void onCommand(int cmd) {
						// Command 0 closes the panel and brings back the player controls; 1 to 4
						// are sent as a CmdMsg to videoData.auther; any other value is ignored.
						switch (cmd) {
						case 0:
							setViewVisible(controlPanel, false);
							showControls(true);
							break;
						case 1:
						case 2:
						case 3:
						case 4:
							new CmdMsg(videoData.auther, cmd).send();
							break;
						}
					}
				});
	}

	private void setupVodPanel() {
	}

	@Override
	protected PlayerDialog createDialog() {
		return videoData.isLiving() ? new PlayerDialog(this,
				R.layout.player_task_live_dialog) : new PlayerDialog(this,
				R.layout.player_task_vod_dialog);
	}

	@Override
	protected int getHideDelay() {
		// Live playback hides the controls after 3000 ms; on demand keeps the base delay.
		return videoData.isLiving() ? 3000 : super.getHideDelay();
	}

	@Override
	public boolean handleClick(View v) {
		// The base class handles the click first; only ids it leaves unhandled reach the switch,
		// and unknown ids return false.
		if (super.handleClick(v)) {
			return true;
		}
		switch (v.getId()) {
		case R.id.control:
			// Toggles between the command panel and the player controls, so only one of them is
			// shown at a time.
			if (controlPanel.getVisibility() == View.INVISIBLE) {
				setViewVisible(controlPanel, true);
				showControls(false);
			} else {
				setViewVisible(controlPanel, false);
				showControls(true);
			}
			break;
		case R.id.call:
			setViewVisible(controlPanel, false);
			break;
		case R.id.stop_call:
			setViewVisible(controlPanel, false);
			break;
		default:
			return false;
		}
		return true;
	}

	void submitTask() {
		taskEnded = false;
		Util.submitTask(api, taskDetail, true);
	}

	void showRatingTips() {
		// The popup is created once and reused, so a remote end message after a confirmed stop
		// shows the same window again.
		if (tipsRating == null) {
			tipsRating = createRatingTips();
		}
		tipsRating.setRatingTitle(taskEnded);
		tipsRating.showUser(taskDetail, false);
		tipsRating.showAtCenter(playerDialog.getWindow().getDecorView());
	}

	private void submitRating(int rating) {
		RatingTaskParam param = RatingTaskParam.create(taskDetail, false,
				rating);
		api.request(param, new IDataCallback() {

			@Override
			public void onReceiveData(IData data) {
				onRatingResult((BaseData) data);
			}

			public void onRatingResult(BaseData data) {
				// A failed or empty rating response is only logged; dismissing the popup has
				// already finished the activity.
				if (data == null || !data.ok) {
					Log.w(logTag, "rating task api failed: "
							+ (data != null ? data.reason : ""));
				}
			}
		});
	}

	private TipsRating createRatingTips() {
		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(this).inflate(R.layout.tips_rating,
				null);
		final TipsRating tips = new TipsRating(this, view);
		tips.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Submits whatever rating the popup holds at dismiss time, then finishes; for live
				// tasks Util.onTaskFinished also gets the task id.
				submitRating(tips.getRating());
				finish();
				if (taskDetail.isLive()) {
					Util.onTaskFinished(TaskPlayerActivity.this, taskDetail.taskId);
				}
			}
		});
		return tips;
	}

	@Override
	public boolean onReceiveMessage(MessagePacket packet, BarrBody b) {
		// the task was ended remotely: stop playback and ask for a rating
		if (Util.isTaskEndMessage(packet)) {
			// Set before showRatingTips so the popup title reflects the remote end.
			taskEnded = true;
			videoView.stop();
			showRatingTips();
			return true;
		}
		return super.onReceiveMessage(packet, b);
	}

}
