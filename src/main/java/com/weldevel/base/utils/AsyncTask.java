/*
 * Runs doInBackground on the shared ThreadPoolProxy pool, then posts its result to onPostExecute
 * on the main thread through one lazily created main-looper Handler.
 */
package com.weldevel.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务：doInBackground在共享线程池（ThreadPoolProxy）中执行，结果在主线程交给onPostExecute
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static Handler sMainHandler;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	/**
	 * Synchronized so that concurrent first calls create only one Handler.
	 */
	private static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		ThreadPoolProxy.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// If doInBackground throws, nothing is posted and onPostExecute does not run.
				final Result result = doInBackground(params);
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
