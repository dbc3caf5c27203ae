/*
 * A bottom-anchored, full-width dialog offering camera, photo album or cancel. The camera and
 * album buttons report SELECT_CAMERA or SELECT_PHOTOS to the single registered listener. Every
 * button closes the dialog, and choices made while no listener is set are dropped.
 */
package com.valrirel.fangyan.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valrirel.fangyan.R;

public class SelectPicDialog extends Dialog implements View.OnClickListener {
    private OnSelectPicListener listener;
	/**
	 * Tags passed to OnSelectPicListener; callers switch on them.
	 */
	public static final int SELECT_CAMERA = 1;
	public static final int SELECT_PHOTOS = 2;

	public interface OnSelectPicListener {
		void onSelectPicClick(int tag);
	}

	public SelectPicDialog(Activity activity) {
		super(activity, R.style.DownToUpDialogDimStyle);
		initViews();
	}


	private void initViews() {
		setContentView(R.layout.select_pic_panel);
		getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_photos).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			if (listener != null) {
				listener.onSelectPicClick(SELECT_CAMERA);
			}
			break;
		case R.id.btn_photos:
			if (listener != null) {
				listener.onSelectPicClick(SELECT_PHOTOS);
			}
			break;
		default:
			break;
		}
		// Runs for every click, cancel included, after any listener call.
		dismiss();
	}

	public void setOnSelectPicListener(OnSelectPicListener listener) {
		this.listener = listener;
	}
}
