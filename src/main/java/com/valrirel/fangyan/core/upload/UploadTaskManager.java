/*
 * Queues and runs uploads of recorded files, keyed by file path, on one shared background thread,
 * and reports progress and state changes to remote callbacks. A task enters the pending map, a
 * posted runnable moves the first pending entry into the running map and runs it on the uploader
 * looper, and the task reports back through uploadProgress and uploadState. A final state drops
 * the task from both maps and then clears its retry count, deletes the file, or stores the error.
 * A connectivity receiver registered in create re-queues stored records on Wi-Fi, pauses tasks not
 * supporting all networks on other networks, and pauses everything when no network is available;
 * destroy unregisters it, so create must come first.
 */
package com.valrirel.fangyan.core.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFileDao;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.TreeMap;

public class UploadTaskManager implements UploadListener {

	private static final String TAG = UploadTaskManager.class.getSimpleName();

	/**
	 * With a value of 1, the first error yields a count of 1, which already meets the limit, so an
	 * errored task is reported as final without any retry.
	 */
	private static final int MAX_RETRY = 1;

	/**
	 * Shared by every manager instance and started once at class load, so all posted runnables
	 * from all instances execute one after another on this looper.
	 */
	private static final HandlerThread RUNNER = new HandlerThread("uploader");

	static {
		RUNNER.start();
	}

	// runs the next pending task on the uploader thread
	private Runnable mEmptyTask = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@ run next task");
			// Each post consumes at most one pending entry; if the queue was emptied meanwhile,
			// for example by stopTask, the run does nothing.
			final UploadTask nextTask = getNextTask();
			if (nextTask != null) {
				nextTask.run();
			}
		}
	};

	final class TaskHandler extends Handler {

		public TaskHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	}

	private TaskHandler mHandler;
	private RecordFileDao mRecordFileDao;
	private Context mContext;
	private RemoteCallbackList<IUploadCallback> mCallbacks;

	/*
	 * state tasks
	 */
	private TreeMap<String, UploadTask> mPendingTasks;
	/**
	 * Holds tasks taken by getNextTask until they report a non-running state through uploadState;
	 * a path is expected in at most one of the two maps.
	 */
	private HashMap<String, UploadTask> mRunningTasks;

	/**
	 * Per-path error count, cleared on stop, on done, on final error and when the file is removed.
	 */
	private HashMap<String, Integer> mErrorCounter;

	private ConnectivityReceiver mNetMonitor;

	public UploadTaskManager(Context context) {
		mContext = context;
		mHandler = new TaskHandler(RUNNER.getLooper());
		mRecordFileDao = RecordFileDao.getInstance(context);
		mPendingTasks = new TreeMap<String, UploadTask>();
		mRunningTasks = new HashMap<String, UploadTask>();
		mErrorCounter = new HashMap<String, Integer>();
	}

	/**
	 * Registers the network receiver and marks every record returned by queryAll(null, true) as
	 * "pause", so stored records start paused until connectivity re-queues them.
	 */
	synchronized void create() {
		mNetMonitor = new ConnectivityReceiver();
		mContext.registerReceiver(mNetMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		List<RecordFile> files = mRecordFileDao.queryAll(null, true);
		if (files != null) {
			for (RecordFile file : files) {
				mRecordFileDao.updateTaskState(file, "pause");
			}
		}
	}

	synchronized void destroy() {
		mPendingTasks.clear();
		mRunningTasks.clear();
		mHandler.removeCallbacksAndMessages(null);
		mContext.unregisterReceiver(mNetMonitor);
		mNetMonitor = null;
	}

	/*
	 * forwards
	 */

	boolean addCallback(IUploadCallback cb) {
		// Created on first registration; until then the notify methods skip broadcasting.
		if (mCallbacks == null) {
			mCallbacks = new RemoteCallbackList<IUploadCallback>() {
				@Override
				public void onCallbackDied(IUploadCallback callback) {
					logCallbackDied(callback);
				}

				public void logCallbackDied(IUploadCallback callback) {
					Log.w(TAG, "onCallbackDied: " + callback);
				};
			};
		}
		Log.w(TAG, "addCallback: " + cb);
		return mCallbacks.register(cb);
	}

	boolean removeCallback(IUploadCallback cb) {
		Log.w(TAG, "removeCallback: " + cb);
		return mCallbacks.unregister(cb);
	}
	
	boolean addNewTask(RecordFile file) {
		Log.v(TAG, "addNewTask: " + file);
		// The insert result is only logged, so the task is queued even if the insert did not
		// succeed.
		if (file == null || !file.check()) {
			Log.v(TAG, "addNewTask failed: " + file);
			return false;
		}
		long result = mRecordFileDao.insert(file);
		Log.v(TAG, "addNewTask result: " + result);
		return addTask(file, true);
	}

	String getAllStatus(String fileType, boolean isVideo) {
		List<RecordFile> files = mRecordFileDao.queryAll(fileType, isVideo);
		// Returns null when the DAO returns null, otherwise a JSON array with one status per
		// record.
		return files == null ? null : JacksonUtils.shareJacksonUtils().parseObj2Json(getUploadStatus(files));
	}

	List<UploadStatus> getAllStatus2(String fileType, boolean isVideo) {
		List<RecordFile> files = mRecordFileDao.queryAll(fileType, isVideo);
		return files == null ? null : getUploadStatus(files);
	}

	String getStatusByTaskId(String taskId, boolean isVideo) {
		List<RecordFile> files = mRecordFileDao.queryByTaskId(taskId, isVideo);
		return files == null ? null : JacksonUtils.shareJacksonUtils().parseObj2Json(getUploadStatus(files));
	}

	String getStatusByPath(String path, boolean isVideo) {
		RecordFile file = mRecordFileDao.queryByPath(path, isVideo);
		return file == null ? null : JacksonUtils.shareJacksonUtils().parseObj2Json(new UploadStatus(file));
	}

	RecordFile getDetailByPath(String path, boolean isVideo) {
		return mRecordFileDao.queryByPath(path, isVideo);
	}

	boolean updateFile(RecordFile file) {
		return mRecordFileDao.update(file);
	}

	synchronized boolean startTask(String path) {
		Log.v(TAG, "start upload: " + path);

		// A running task is only unpaused and a pending one left as is; only a path in neither map
		// is loaded and queued, which is why addTask skips its own duplicate check here.
		UploadTask task = mRunningTasks.get(path);
		if (task != null) {
			task.setPause(false);
			return true;
		}
		task = mPendingTasks.get(path);
		if (task != null) {
			Log.w(TAG, "task is pending: " + path);
			return true;
		}
		RecordFile file = mRecordFileDao.queryByPath(path, true);
		if (file == null) {
			Log.w(TAG, "record file is not exit: " + path);
			return false;
		}
		return addTask(file, false);
	}

	synchronized boolean stopTask(String path) {
		Log.v(TAG, "stop upload: " + path);

		UploadTask task = mRunningTasks.get(path);
		// A running task stays in mRunningTasks after pausing; it leaves when it reports a
		// non-running state.
		if (task != null) {
			mHandler.removeCallbacks(task);
			task.setPause(true);
		}
		else {
			// "pause" is broadcast for any path not running, even one that is not pending either,
			// and the method returns true in every case.
			notifyStateChanged(path, null, "pause", 0);
			task = mPendingTasks.remove(path);
			if (task != null) {
				mHandler.removeCallbacks(task);
			 }
		}
		return true;
	}

	synchronized boolean removeTask(String path) {
		Log.v(TAG, "remove upload: " + path);
		stopTask(path);
		// Stopping first keeps a queued task from starting on a file that is being deleted.
		removeRecordFile(path);
		return true;
	}

	/*
	 * privates
	 */

	private synchronized boolean addTask(RecordFile file, boolean checkAllTasks) {
		// Callers that have already checked both maps pass false; otherwise an existing task is
		// reused, so the same path is never queued twice.
		if (checkAllTasks) {
			UploadTask task = mRunningTasks.get(file.path);
			if (task != null) {
				Log.w(TAG, "task is running: " + file.path);
				task.setPause(false);
				return true;
			}
			task = mPendingTasks.get(file.path);
			if (task != null) {
				Log.w(TAG, "task is pending: " + file.path);
				return true;
			}
		}
		UploadTask task = new UploadTask2(mContext, mRecordFileDao, file, this);
		// One runnable post per queued task keeps posts and pending entries in step.
		mPendingTasks.put(file.path, task);
		mHandler.post(mEmptyTask);
		return true;
	}

	private synchronized void startUnfinishedTasks() {
		List<RecordFile> unfinishedFiles = mRecordFileDao.queryAll(null, true);
		if (unfinishedFiles != null) {
			for (RecordFile recordFile : unfinishedFiles) {
				// Duplicate checks unpause running tasks and leave pending ones as they are;
				// support for all networks is not checked here.
				addTask(recordFile, true);
			}
		}
	}

	private synchronized void removeAllTasks(boolean forced) {
		Map<String, UploadTask> running = mRunningTasks;
		NavigableMap<String, UploadTask> pending = mPendingTasks;

		if (forced) { // pause all tasks when network is invalid
			// Iterates a copy so the running map can change while tasks are being paused.
			List<UploadTask> rtasks = new ArrayList<UploadTask>(running.values());
			for (UploadTask task : rtasks) {
				task.setPause(true);
			}
			for (String path : pending.keySet()) {
				notifyStateChanged(path, null, "pause", 0);
			}
			pending.clear();
		}
		else { // pause tasks when network is not support
			List<UploadTask> rtasks = new ArrayList<UploadTask>(running.values());
			for (UploadTask task : rtasks) {
				if(!task.isSupportAllNet()){
					task.setPause(true);
				}
			}

			// Paths are collected first because removing from the map while iterating its values
			// would throw ConcurrentModificationException.
			ArrayList<String> rpaths = new ArrayList<String>(pending.size());
			for (UploadTask task : pending.values()) {
				if(!task.isSupportAllNet()){
					rpaths.add(task.getPath());
				}
			}

			for (String path : rpaths) {
				pending.remove(path);
				notifyStateChanged(path, null, "pause", 0);
			}
		}
		// This drops every queued post, so one mEmptyTask is posted again for each task still
		// pending.
		mHandler.removeCallbacksAndMessages(null);
		for (int i = pending.size(); i > 0; i--) {
			mHandler.post(mEmptyTask);
		}
	}

	private synchronized UploadTask getNextTask() {
		// TreeMap order means the smallest path key runs first, e.g. "a/2" before "b/1" whatever
		// the order they were added; the entry moves to the running map under the lock so
		// startTask and stopTask see it there.
		Entry<String, UploadTask> entry = mPendingTasks.pollFirstEntry();
		if (entry != null) {
			mRunningTasks.put(entry.getKey(), entry.getValue());
			return entry.getValue();
		}
		return null;
	}

	private List<UploadStatus> getUploadStatus(List<RecordFile> recordFileList) {
		List<UploadStatus> uploadStatusList = new ArrayList<UploadStatus>(recordFileList.size());
		for (RecordFile recordFile : recordFileList) {
			uploadStatusList.add(new UploadStatus(recordFile));
		}
		return uploadStatusList;
	}

	/**
	 * Synchronized because RemoteCallbackList allows only one beginBroadcast at a time; callbacks
	 * are visited from last to first, and a RemoteException from one is printed while the loop
	 * continues.
	 */
	private synchronized void notifyProgressChanged(String path, int progress, int total) {
		final RemoteCallbackList<IUploadCallback> callbacks = mCallbacks;
		if (callbacks != null) {
			final int N = callbacks.beginBroadcast();
			for (int n = N; n > 0; n--) {
				try {
					callbacks.getBroadcastItem(n - 1).onProgress(path, progress, total);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		}
	}

	/**
	 * Same broadcast pattern as notifyProgressChanged, delivering onResult instead of onProgress.
	 */
	private synchronized void notifyStateChanged(String path, String vodId, String state, int percent) {
		final RemoteCallbackList<IUploadCallback> callbacks = mCallbacks;
		if (callbacks != null) {
			final int N = callbacks.beginBroadcast();
			for (int n = N; n > 0; n--) {
				try {
					callbacks.getBroadcastItem(n - 1).onResult(path, vodId, state, percent);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		}
	}

	@Override
	public void uploadProgress(UploadTask task, String taskid, int uploaded, int total) {
		// The task id is delivered in the path argument of onProgress.
		notifyProgressChanged(taskid, uploaded, total);
	}

	@Override
	public void uploadState(UploadTask task, String path, String from, String state, int percent) {
		Log.i(TAG, "upload state: " + state + " " + percent + " " + from + " " + path);
		// Every state is broadcast first; running states end here and leave the maps untouched.
		notifyStateChanged(path, from, state, percent);
		if (UploadTask.isRunningState(state)) {
			Log.v(TAG, "task running: " + state + " " + path);
			return;
		}

		Log.i(TAG, "task exit: " + state + " " + path);
		synchronized (this) {
			// Removal from both maps happens under the lock before the outcome is handled, so a
			// retry through startTask finds neither entry and queues a new task.
			task = mRunningTasks.remove(path);
			Log.v(TAG, "running task exit: " + state + " " + path + " " + task);

			task = mPendingTasks.remove(path);
			Log.v(TAG, "pending task exit: " + state + " " + path + " " + task);

			if (UploadTask.isStopState(state)) {
				mErrorCounter.remove(path);
			} else if (UploadTask.isDoneState(state)) {
				Log.i(TAG, "remove file: " + state + " " + path);
				Log.saveLog();
				removeRecordFile(path);
			} else if (UploadTask.isErrorState(state)) {
				// Had the limit been 3: the first error stores 2 and retries, the second stores 3
				// and retries, and the third meets the limit and is final.
				Integer cnt = mErrorCounter.get(path);
				if (cnt == null) {
					cnt = 1;
				}
				if (cnt >= MAX_RETRY) {
					Log.w(TAG, "task error: " + state + " " + path);
					mErrorCounter.remove(path);
					mRecordFileDao.updateTaskState(path, state);
					// The stored error state is broadcast a second time after it is saved.
					notifyStateChanged(path, from, state, percent);
				} else {
					cnt += 1;
					mErrorCounter.put(path, cnt);
					startTask(path);
					Log.e(TAG, "retry upload file: state=" + state + " cnt=" + cnt + " path=" + path);
					Log.saveLog();
				}
			}
		}
	}

	/**
	 * Wi-Fi re-queues stored records, another available network pauses tasks that do not support
	 * all networks, and no active or unavailable network pauses every task.
	 */
	final class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();

				Log.w(TAG, "network changed: " + mNetworkInfo);

				if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
					if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						startUnfinishedTasks();
					} else {
						Log.w(TAG, "The net is not wifi.");
						removeAllTasks(false);
					}
				} else {
					Log.w(TAG, "network is invalid!");
					removeAllTasks(true);
				}
			}
		}

	}

	/**
	 * Deletes the file through RecorderUtil with the flag set and resets its retry count; called
	 * with the manager lock held.
	 */
	private final void removeRecordFile(String path){
		RecorderUtil.deleteFile(path, true);
		mErrorCounter.remove(path);
	}
}
