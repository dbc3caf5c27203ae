/*
 * Bottom-anchored action sheet offering three operations on one PersonalVideo: rename, toggle
 * public visibility, and delete. The caller passes the video through setCopyrightVideo, which
 * relabels the visibility item and enables or disables items depending on whether the video is
 * local and whether its remote author differs from its owner. The caller also registers a
 * PersonalVideoOpListener. Tapping an item closes the sheet and then hands the video plus
 * OP_RENAME, OP_PUBLIC or OP_DELETE to the listener. With no listener set, the tap only closes the
 * sheet.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.PersonalVideo;
import com.valrirel.fangyan.http.data.VideoData;

public class PersonalVideoOpDialog extends Dialog implements View.OnClickListener {

	/**
	 * Operation codes given to the listener, matching the three items in layout order:
	 * personal_video_op_1, op_2, op_3.
	 */
	public static final int OP_RENAME = 1;
	public static final int OP_PUBLIC = 2;
	public static final int OP_DELETE = 3;

	public static interface PersonalVideoOpListener {
		/**
		 * Runs after the sheet has been dismissed; the returned boolean comes back through the
		 * prepare methods, where onClick discards it.
		 */
		boolean setPersonalVideoOption(PersonalVideo video, int op);
	}

	private TextView mBtnRename;
	private TextView mBtnHideVideo;
	private TextView mBtnDelete;

	private PersonalVideo mVideo;
	private PersonalVideoOpListener mListener;

	public PersonalVideoOpDialog(Activity activity) {
		// The window is pinned to the bottom at full width and content height, so the sheet rises
		// from the bottom edge.
		super(activity, R.style.DownToUpDialogDimStyle);
		setContentView(R.layout.dialog_personal_video_ops);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mBtnRename = (TextView) findViewById(R.id.personal_video_op_1);
		mBtnHideVideo = (TextView) findViewById(R.id.personal_video_op_2);
		mBtnDelete = (TextView) findViewById(R.id.personal_video_op_3);
		mBtnRename.setOnClickListener(this);
		mBtnHideVideo.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The sheet closes first, for every item, before the listener is called.
		dismiss();
		switch (v.getId()) {
			case R.id.personal_video_op_1:
				prepareRename();
				break;
			case R.id.personal_video_op_2:
				preparePublic();
				break;
			case R.id.personal_video_op_3:
				prepareDelete();
				break;
		}
	}

	/**
	 * Needs a non-null video because isLocal is called on it at once; call it before show so
	 * labels and enabled states match the video.
	 */
	public PersonalVideoOpDialog setCopyrightVideo(PersonalVideo video) {
		mVideo = video;
		// For a local video, rename and visibility are disabled, but delete keeps whatever enabled
		// state and colour it already had.
		if (mVideo.isLocal()) {
			enableOrDisableItems(false);
			mBtnHideVideo.setText(R.string.copyright_video_op_show);
		} else {
			// The label names the opposite of the current state: hide when the video is public,
			// show when it is not.
			if (mVideo.getRemoteVideo().isPublic()) {
				mBtnHideVideo.setText(R.string.copyright_video_op_hide);
			} else {
				mBtnHideVideo.setText(R.string.copyright_video_op_show);
			}
			VideoData vd = mVideo.getRemoteVideo();

			// When the remote author is set and differs from the owner, all three items are
			// disabled; a null author takes the else branch and enables everything.
			if (vd != null && vd.auther != null && !vd.auther.equals(vd.owner)) {
				enableOrDisableItems(false);
				mBtnDelete.setEnabled(false);
				mBtnDelete.setTextColor(getContext().getResources().getColor(R.color.gray7));
			} else {
				mBtnDelete.setEnabled(true);
				mBtnDelete.setTextColor(getContext().getResources().getColor(R.color.blue1));
				enableOrDisableItems(true);
			}
		}
		return this;
	}

	public PersonalVideo getCopyrightVideo() {
		return mVideo;
	}

	public PersonalVideoOpDialog setPersonalVideoOpListener(PersonalVideoOpListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * Switches rename and visibility together, blue1 when enabled and gray7 when disabled; delete
	 * is handled separately by the caller.
	 */
	private void enableOrDisableItems(boolean enable) {
		mBtnRename.setEnabled(enable);
		mBtnRename.setTextColor(getContext().getResources().getColor(enable ? R.color.blue1 : R.color.gray7));
		mBtnHideVideo.setEnabled(enable);
		mBtnHideVideo.setTextColor(getContext().getResources().getColor(enable ? R.color.blue1 : R.color.gray7));
	}

	private boolean prepareRename() {
		// Returns false when no listener is registered, otherwise the listener's own result; the
		// other two prepare methods follow the same pattern.
		return (mListener != null) ? mListener.setPersonalVideoOption(mVideo, OP_RENAME) : false;
	}

	private boolean preparePublic() {
		return (mListener != null) ? mListener.setPersonalVideoOption(mVideo, OP_PUBLIC) : false;
	}

	private boolean prepareDelete() {
		return (mListener != null) ? mListener.setPersonalVideoOption(mVideo, OP_DELETE) : false;
	}

}
