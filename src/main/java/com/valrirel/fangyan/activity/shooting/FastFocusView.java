/*
 * Asks the server through FocusApi about the focus state for a given user and shows or hides
 * itself from the answer. One Handler carries two timers: what 0x01 runs the check and 0x02 hides
 * the view. setUserId arms the check ten seconds ahead, showing the view arms a five-second hide,
 * and a successful addFocus hides it at once.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.ApiImpl;
import com.valrirel.fangyan.http.FocusApi;

public class FastFocusView extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = FastFocusView.class.getSimpleName();
	private String userId;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x01:
				requestFocusState();
				break;
			case 0x02:
				setVisibility(GONE);
				break;
			}
		}
	};

	public FastFocusView(Context context) {
		super(context);
	}

	public FastFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FastFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FastFocusView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	void setUserId(String userId) {
		this.userId = userId;
		// Any check pending for a previous user is dropped before the new id is examined, so a
		// null or own id leaves no check scheduled.
		handler.removeMessages(0x01);
		if (userId == null
				|| (userId != null && userId
						.equals(AppGlobalInfor.sUserAccount.user_id))) {
			return;
		}
		handler.removeMessages(0x01);
		handler.sendEmptyMessageDelayed(0x01, 10 * 1000);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops both timers, so no check or hide runs after the view has left the window.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			// Every VISIBLE call queues another 0x02, so the hide fires five seconds after the
			// earliest show. Its setVisibility(GONE) then reaches the else branch and removes the
			// remaining queued ones.
			handler.sendEmptyMessageDelayed(0x02, 5 * 1000);
		} else {
			handler.removeMessages(0x02);
		}
	}

	private void requestFocusState() {
		FocusApi.checkFocus(AppGlobalInfor.sInfor.hwId, userId,
				new ApiImpl.Callback<Result<Integer>>() {

					@Override
					public void onResult(int error, String info,
							Result<Integer> result) {
						// Errors and failed results leave the current visibility unchanged. Data 1
						// hides the view, and any other value shows it.
						if (result == null || !result.isOk()) {
							return;
						}
						if (result.getData() == 1) {
							setVisibility(View.GONE);
						} else {
							setVisibility(View.VISIBLE);
							handler.sendEmptyMessageDelayed(0x02, 5 * 1000);
						}
					}
				});
	}

	private void submitFocus() {
		FocusApi.addFocus(AppGlobalInfor.sInfor.hwId, userId,
				new ApiImpl.Callback<Result<Object>>() {

					@Override
					public void onResult(int error, String info,
							Result<Object> result) {
						if (result == null || !result.isOk()) {
							// On failure the view stays as it is, and the error code, text and
							// result are logged.
							Toast.show(getContext(), R.string.focus_fail);
							Log.e(TAG, "error:" + error + ",msg:" + info
									+ ",r:" + result);
							return;
						}
						// Replaces the pending five-second hide with an immediate one.
						handler.removeMessages(0x02);
						handler.sendEmptyMessage(0x02);
						Toast.show(getContext(), R.string.focus_suc);
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_focus_on:
			submitFocus();
			break;
		}
	}
}
