package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.http.Api;
import com.valrirel.fangyan.http.data.CompleteTaskParam;
import com.valrirel.fangyan.http.data.OrigData;
import com.valrirel.fangyan.http.data.TaskDetailData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.InTaskTimeout;

public class Util {

	/**
	 * Indexed by type modulo 4. Slot 3 holds 0, meaning no icon.
	 */
	private static final int[] iconResources = new int[] {
      R.drawable.ic_vtype_living,
      R.drawable.ic_vtype_recorded,
      R.drawable.ic_vtype_live, 0
  };

	public static int iconForType(int type, String path) {
		// For type 3 there is no icon when the path is null or ends in .mp4 or .m3u8. Otherwise
		// the live icon is used.
		if (type == 3) {
			if (path == null || path.endsWith(".mp4") || path.endsWith(".m3u8")) {
				return 0;
			}
			return R.drawable.ic_vtype_live;
		}
		// A negative type yields a negative index and throws.
		return iconResources[type % iconResources.length];
	}
	
	public static final boolean isValidBarr(BarrBody bb, String id) {
		return bb.isValid(id);
	}
	
	/**
	 * true shows the keyboard for the view; false hides it using the view's window token.
	 */
	public static final void setKeyboardVisible(Context context, boolean flag, View view) {
		InputMethodManager imm =	(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (flag) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows (fade in) or hides (fade out, keeping its space) the view.
	 */
	public static final void setViewAnimVisible(Context context, boolean visible, View view) {
		if (view == null || visible == (view.getVisibility() == View.VISIBLE)) {
			return;
		}
		view.startAnimation(AnimationUtils.loadAnimation(context,
				visible ? android.R.anim.fade_in : android.R.anim.fade_out));
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The server ends a running task with a task timeout message.
	 */
	public static final boolean isTaskEndMessage(MessagePacket packet) {
		return packet != null && packet.type == new InTaskTimeout().getMessageType();
	}

	/**
	 * Reports the task as completed; the reply is only logged. fromPlayer tells the side that ends
	 * it (the viewer or the shooter).
	 */
	public static final void submitTask(Api api, final TaskDetailData task, final boolean fromPlayer) {
		api.completeTask(CompleteTaskParam.create(task), new IDataCallback<OrigData>() {
			@Override
			public void onData(OrigData data) {
				Log.v("Util", "complete task " + task.taskId + " (player: " + fromPlayer + "): "
						+ (data != null ? data.origString : null));
			}
		});
	}

	public static final void finishTask(Api api, TaskDetailData task, boolean fromPlayer) {
		submitTask(api, task, fromPlayer);
	}

	/**
	 * Tells the task lists to reload, the task having ended.
	 */
	public static final void onTaskFinished(Context context, String taskId) {
		Intent intent = new Intent("com.valrirel.fangyan.task.reload");
		intent.putExtra("task_id", taskId);
		context.sendBroadcast(intent);
	}

	public static final void onTaskExit(Context context, String taskId) {
		onTaskFinished(context, taskId);
	}

	/**
	 * Tells the user that the free shooting's video has been recorded.
	 */
	public static final void onVideoRecorded(Context context) {
		com.valrirel.fangyan.core.util.Toast.show(context, R.string.tip_video_recorded);
	}
}
