/*
 * Shows the prepare screen for recording a task video; its start button asks the host to begin
 * non-live shooting with no live URL. Unless setPrepared(true) was called earlier, a message item
 * is tagged with an IOVideoComment made from the current user's avatar and nick plus the prepared
 * text, and made visible; otherwise that item is hidden.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.http.data.GetLiveUrlData;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;

@SuppressLint("InflateParams")
public class TaskPrepareVodFragment extends TaskShootingFragment {

	private final String logTag = TaskPrepareVodFragment.class.getSimpleName();

	/**
	 * Read only in onCreateView, so setPrepared must be called before the view is created or
	 * recreated to have any effect.
	 */
	private boolean prepared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shooting_task_vod_prepare, null);

		view.findViewById(R.id.start).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.startShooting(false, (GetLiveUrlData) null);
					}
				});

		if (!prepared) {
			IOVideoComment item = new IOVideoComment();
			item.avatar = AppGlobalInfor.sUserAccount.avatar;
			item.nick = AppGlobalInfor.sUserAccount.nick;
			item.comment = getString(R.string.task_vod_prepared);
			// The comment object travels as the view's tag; nothing else on this screen reads it.
			view.findViewById(R.id.message_item).setTag(item);
			view.findViewById(R.id.message_item).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.message_item).setVisibility(View.INVISIBLE);
		}
		Log.v(logTag, "onCreateView");
		return view;
	}

	@Override
	public String getPageName() {
		return "任务录制准备";
	}

	void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

}
