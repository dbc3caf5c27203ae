/*
 * Calls a listener repeatedly on this Handler's thread. start records the start time and posts the
 * first message after the delay. Each message reports the milliseconds since start and reposts
 * itself after the period while started is true. pause clears the flag and removes pending
 * messages.
 */
package com.valrirel.fangyan.core.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class RateExecutor extends Handler {
	private long startTime_mills;
	private boolean started = false;
	private long delay_mills = 0;
	private long period_mills;

	public static interface IRateListener {
		void executor(long execute_mills);
	}

	private IRateListener rateListener;
	private static final int RUNING_EVENT = 0x0901;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case RUNING_EVENT:
			_count();
			break;
		}
	}

	public void start() {
		// A second start while running does nothing, so the start time resets only after a pause.
		if (!started) {
			started = true;
			startTime_mills = System.currentTimeMillis();
			this.sendEmptyMessageDelayed(RUNING_EVENT, delay_mills);
		}

	}

	public void pause() {
		Log.i("pause", "pauseXXXXXXXX");
		started = false;
		this.removeMessages(RUNING_EVENT);
	}

	public void setDelay(long delay) {
		delay_mills = delay;
	}

	public void setPeriod(long period) {
		period_mills = period;
	}

	public void setRateListener(IRateListener rateListener) {
		this.rateListener = rateListener;
	}

	private void _count() {

		// With no listener the executor pauses itself.
		if (rateListener == null) {
			pause();
		} else {
			rateListener.executor(System.currentTimeMillis() - startTime_mills);
			if (started) {
				this.sendEmptyMessageDelayed(RUNING_EVENT, period_mills);
			}
		}

	}

}
