/*
 * A full-screen, cancelable dialog built from a given layout in the DialogActivity style, whose
 * appearance can be deferred through a Handler. showDelayed schedules showNow, and dismiss cancels
 * any pending show before closing, so a dismiss always overrides an earlier delayed show. Both
 * paths catch and print any exception from the underlying Dialog call instead of throwing it.
 * Window focus changes are forwarded to an optional listener.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

public class PlayerDialog extends Dialog {
	
	private static final String TAG = PlayerDialog.class.getSimpleName();

	public PlayerDialog(Activity context, int layout) {
		super(context, R.style.DialogActivity);
		setCancelable(true);
		setContentView(layout);
		Window window = this.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	}
	
	public void setWindowFocusListener(WindowFocusListener listener) {
		this.focusListener = listener;
	}
	
	public interface WindowFocusListener {
		void onFocusChanged(boolean hasFocus);
	}

	/**
	 * Bound to the constructing thread's Looper, so the dialog must be built on a thread that has
	 * one, normally the UI thread.
	 */
	private final Handler handler = new Handler();
	private WindowFocusListener focusListener;

	public void showDelayed(int delay) {
		Log.e(TAG, "############################# delay show player dialog");
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNow();
			}
		}, delay);
	}

	@Override
	public void dismiss() {
		Log.e(TAG, "############################# hide player dialog");
		handler.removeCallbacksAndMessages(null);
		dismissNow();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (null != focusListener) {
			focusListener.onFocusChanged(hasFocus);
		}
	}

	final void showNow() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void dismissNow() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
