/*
 * Queues file uploads backed by stored records and runs them one after another on a single shared
 * background thread. Submitting a record puts a new task into a path-ordered pending map and posts
 * a runnable to that thread. The runnable takes the lowest path, moves it to the running map and
 * runs it there. Tasks report back through the listener methods, which forward progress and state
 * to remote callbacks. Once a task leaves an active state, it is dropped from both maps and its
 * record is then deleted, marked or retried. A connectivity receiver registered in start pauses or
 * resubmits tasks as the network changes; stop unregisters it, so start must come first.
 */
package com.valrirel.fangyan.service;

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
import com.valrirel.fangyan.service.upload.UploadListener;
import com.valrirel.fangyan.service.upload.UploadStatus;
import com.valrirel.fangyan.service.upload.UploadTask;
import com.valrirel.fangyan.service.upload.UploadTask2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class UploadTaskManager extends BaseManager<IUploadCallback>
        implements UploadListener {
    private static final String TAG = UploadTaskManager.class.getSimpleName();

    /**
     * Static, so every instance shares this one thread; its Looper handles one message at a time,
     * so each task's run() holds up the queue until it returns.
     */
    private static final HandlerThread uploadThread = new HandlerThread(
            "uploader");

    private RecordFileDao recordDao;
    /**
     * Keyed by file path and guarded by this object's monitor, like runningTasks; being a TreeMap,
     * pollFirstEntry hands tasks out in ascending path order, not in submission order.
     */
    private TreeMap<String, UploadTask> pendingTasks;
    /**
     * Tasks taken from the queue that have not yet reported a non-active state; onStateChanged2
     * removes them.
     */
    private HashMap<String, UploadTask> runningTasks;
    /**
     * A concurrent map because onStateChanged2 reads and writes it outside the monitor.
     */
    private Map<String, Integer> retryCounts;

    private ConnectivityReceiver connectivityReceiver;

    private static final int CONCURRENT_LIMIT = 1;

    static {
        // starts the thread on which upload tasks run
        uploadThread.start();
    }

    /**
     * Initialized after the static block has started uploadThread, so getLooper yields a live
     * looper rather than null.
     */
    private UploadHandler uploadHandler = new UploadHandler(uploadThread.getLooper());

    public UploadTaskManager(BackendService service) {
        super(service);

        recordDao = RecordFileDao.getInstance(service);

        pendingTasks = new TreeMap<String, UploadTask>();
        runningTasks = new HashMap<String, UploadTask>();
        retryCounts = new ConcurrentHashMap<String, Integer>();
    }

    @Override
    public void start() {
        connectivityReceiver = new ConnectivityReceiver();

        service.registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // pause all running task.
        List<RecordFile> list = recordDao.queryAll(null, true);
        if (list != null) {
            for (RecordFile rf : list) {
                recordDao.updateTaskState(rf, "pause");
            }
        }
    }

    @Override
    public void stop() {
        // Clearing the maps does not pause a task already running on the upload thread; only
        // queued posts are dropped below.
        pendingTasks.clear();
        runningTasks.clear();

        uploadHandler.removeCallbacksAndMessages(null);

        // Unregisters the receiver created in start, so start must have run first.
        service.unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
    }

    @Override
    public boolean registerCallback(IUploadCallback callback) {
        return super.registerCallback(callback);
    }

    @Override
    public boolean unregisterCallback(IUploadCallback callback) {
        return super.unregisterCallback(callback);
    }

    /**
     * Returns false for a null record or one failing check(), without touching the database.
     * Otherwise the record is inserted and queued with the duplicate check on: a path already
     * running is unpaused, one already pending is left as is, and true is returned.
     */
    boolean addTask(RecordFile recordFile) {
        Log.v(TAG, "addNewTask: " + recordFile);

        if (recordFile != null && recordFile.check()) {
            long rowid = recordDao.insert(recordFile);

            Log.v(TAG, "addNewTask result: " + rowid);

            return submitTask(recordFile, true);
        } else {
            Log.v(TAG, "addNewTask failed: " + recordFile);

            return false;
        }
    }

    /**
     * Returns null when the DAO returns null, otherwise a JSON array of UploadStatus built by
     * Jackson.
     */
    String queryTasksJson(String userId, boolean notFinish) {
        List<RecordFile> files = recordDao.queryAll(userId, notFinish);

        return (files == null ? null : JacksonUtils.getInstance()
                .parseObj2Json(toStatusList(files)));
    }

    List<UploadStatus> queryTasks(String userId, boolean notFinish) {
        List<RecordFile> files = recordDao.queryAll(userId, notFinish);

        return (files == null ? null : toStatusList(files));
    }

    List<UploadStatus> queryTasksByTaskId(String taskId, boolean notFinish) {
        List<RecordFile> files = recordDao.queryByTaskId(taskId, notFinish);

        return (files == null ? null : toStatusList(files));
    }

    /**
     * Same null rule, for the single record found by path.
     */
    String queryStatusJsonByPath(String path, boolean notFinish) {
        RecordFile rf = recordDao.queryByPath(path, notFinish);

        return (rf == null ? null : JacksonUtils.getInstance().parseObj2Json(
                new UploadStatus(rf)));

    }

    RecordFile findRecordByPath(String path, boolean notFinish) {
        return recordDao.queryByPath(path, notFinish);
    }

    boolean updateRecord(RecordFile record) {
        return recordDao.update(record);
    }

    /**
     * A running task is unpaused, and a pending one is left alone while still returning true.
     * Otherwise the unfinished record is loaded and queued, and false comes back only when no such
     * record exists. submitTask skips its duplicate check here because both maps were just checked
     * under the same lock.
     */
    synchronized boolean startUpload(String path) {
        Log.v(TAG, "start upload: " + path);

        boolean ok = true;

        UploadTask task = runningTasks.get(path);
        if (task != null) {
            task.setPaused(false);
        } else {
            task = pendingTasks.get(path);
            if (task != null) {
                Log.w(TAG, "task is pending: " + path);
            } else {
                RecordFile rf = recordDao.queryByPath(path, true);
                if (rf == null) {
                    Log.w(TAG, "record file is not exit: " + path);

                    ok = false;
                } else {
                    ok = submitTask(rf, false);
                }
            }
        }

        return ok;
    }

    /**
     * Always returns true, even for a path that is in neither map.
     */
    synchronized boolean stopUpload(String path) {
        Log.v(TAG, "stop upload: " + path);

        UploadTask task = runningTasks.get(path);
        if (task != null) {// running => pause
            uploadHandler.removeCallbacks(task);
            task.setPaused(true);
        } else {
            // A pending or unknown path is announced as paused directly, since no task will run
            // for it.
            notifyStateChanged(path, null, "pause", 0);
            
            // The runNextTask post made for it stays queued; when it runs, it simply takes the
            // next pending task, or does nothing if none is left.
            task = pendingTasks.remove(path);// pending => pause
            if (task != null) {
                uploadHandler.removeCallbacks(task);
            }
        }

        return true;
    }

    synchronized boolean removeUpload(String path) {
        Log.v(TAG, "remove upload: " + path);

        // Pausing first takes the path out of the pending map, so it is not picked up after its
        // file and row are deleted.
        stopUpload(path);
        deleteRecord(path);

        return true;
    }

    /**
     * With checkExit true, a path already running is unpaused and one already pending is kept,
     * both returning true. With false, a new task is always created and replaces any pending entry
     * under the same path.
     */
    private synchronized boolean submitTask(RecordFile rf,
                                            boolean checkExit) {
        if (checkExit) {
            if (this.runningTasks.containsKey(rf.path)) {
                Log.w(TAG, "task is running: " + rf.path);

                UploadTask task = this.runningTasks.get(rf.path);
                task.setPaused(false);

                return true;
            } else if (pendingTasks.containsKey(rf.path)) {
                Log.w(TAG, "task is pending: " + rf.path);

                return true;
            }
        }

        UploadTask task = new UploadTask2(service, recordDao, rf, this);
        pendingTasks.put(rf.path, task);

        // One post per queued task keeps the number of runNextTask posts in step with the number
        // of pending tasks.
        uploadHandler.post(runNextTask);

        return true;
    }

    /**
     * Resubmits every unfinished record; the duplicate check keeps running or pending paths from
     * being queued twice.
     */
    private synchronized void startAllTasks() {
        List<RecordFile> list = recordDao.queryAll(null, true);
        if (list != null) {
            for (RecordFile rf : list) {
                submitTask(rf, true);
            }
        }
    }

    /**
     * With allTask true, every task is paused and the pending map is emptied without per-path
     * notices. With false, only tasks whose isAllNetwork is false are paused, and the pending ones
     * among them are removed and announced as paused.
     */
    private synchronized void pauseTasks(boolean allTask) {
        HashMap<String, UploadTask> running = runningTasks;
        TreeMap<String, UploadTask> pending = pendingTasks;

        if (allTask) {
            // Values are copied first, so the maps may change while tasks are being paused without
            // disturbing the loop.
            ArrayList<UploadTask> tempRunning = new ArrayList<UploadTask>(
                    running.values());
            for (UploadTask task : tempRunning) {
                task.setPaused(true);
            }

            ArrayList<UploadTask> tempPending = new ArrayList<UploadTask>(
                    pending.values());
            for (UploadTask task : tempPending) {
                task.setPaused(true);
            }

            pending.clear();
        } else {
            ArrayList<UploadTask> tempRunning = new ArrayList<UploadTask>(
                    running.values());
            for (UploadTask task : tempRunning) {
                if (!task.isAllNetwork()) {
                    task.setPaused(true);
                }
            }

            // Paths are collected first because removing from the TreeMap while iterating its
            // values view would throw ConcurrentModificationException.
            ArrayList<String> tempPending = new ArrayList<String>(
                    pending.size());
            for (UploadTask task : pending.values()) {
                if (!task.isAllNetwork()) {
                    tempPending.add(task.getPath());
                }
            }
            for (String path : tempPending) {
                UploadTask task = pending.remove(path);
                task.setPaused(true);

                notifyStateChanged(path, null, "pause", 0);
            }
        }

        // Clears every queued runNextTask, then posts one again for each task left pending.
        uploadHandler.removeCallbacksAndMessages(null);
        // Example: of five pending tasks, three are not allowed on every network; those three are
        // removed, leaving two pending tasks and two fresh posts.
        for (int i = 0; i < pending.size(); i++) {
            uploadHandler.post(runNextTask);
        }
    }

    /**
     * Runs on the upload thread; the task runs synchronously inside this post, so the next post
     * waits until it returns.
     */
    private Runnable runNextTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@ run next task");

            UploadTask task = pollNextTask();
            if (task != null) {
                task.run();
            }
        }
    };

    /**
     * Synchronized so the move from pending to running is atomic against stopUpload and the
     * listener. Returns null when the queue is empty, which happens when a post outlives its
     * removed task.
     */
    private synchronized UploadTask pollNextTask() {
        UploadTask task = null;

        Map.Entry<String, UploadTask> next = pendingTasks.pollFirstEntry();
        if (next != null) {
            this.runningTasks.put(next.getKey(), next.getValue());

            task = next.getValue();
        }

        return task;
    }

    private List<UploadStatus> toStatusList(List<RecordFile> files) {
        ArrayList<UploadStatus> list = new ArrayList<UploadStatus>(
                files.size());
        for (RecordFile rf : files) {
            list.add(new UploadStatus(rf));
        }

        return list;
    }

    /**
     * beginBroadcast may not be called again before finishBroadcast, so broadcasts are serialized
     * on the list. Items are visited from last to first, and a RemoteException from one client is
     * printed without stopping the others.
     */
    private void notifyProgress(String path, int progress, int total) {
        RemoteCallbackList<IUploadCallback> callbacks = this.callbacks;
        if (callbacks != null) synchronized (callbacks) {
            int N = callbacks.beginBroadcast();
            while (N > 0) {
                N--;
                try {
                    callbacks.getBroadcastItem(N).onProgressUpdate(path,
                            progress, total);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Same broadcast pattern; taskId carries the url from the listener, or null for locally raised
     * pause notices.
     */
    private void notifyStateChanged(String path, String taskId, String state,
                                    int statusCode) {
        RemoteCallbackList<IUploadCallback> callbacks = this.callbacks;
        if (callbacks != null) synchronized (callbacks) {
            int N = callbacks.beginBroadcast();
            while (N > 0) {
                N--;
                try {
                    callbacks.getBroadcastItem(N).onStateChanged(path, taskId,
                            state, statusCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public void onProgress(UploadTask task, String path, int progress, int total) {
        notifyProgress(path, progress, total);
    }

    @Override
    public void onStateChanged2(UploadTask task, String path, String url,
                                String state, int statusCode) {
        Log.i(TAG, "upload state: " + state + " " + statusCode + " " + url + " "
                + path);

        notifyStateChanged(path, url, state, statusCode);

        if (UploadTask.isStateActive(state)) {
            Log.v(TAG, "task running: " + state + " " + path);
        } else {
            Log.i(TAG, "task exit: " + state + " " + path);

            // A task that left the active states is taken out of both maps under the lock, so a
            // later startUpload goes through the database and creates a new task.
            synchronized (this) {
                UploadTask rTask = runningTasks.remove(path);
                Log.v(TAG, "running task exit: " + state + " " + path + " "
                        + rTask);

                UploadTask pTask = pendingTasks.remove(path);
                Log.v(TAG, "pending task exit: " + state + " " + path + " "
                        + pTask);
            }

            // Pause clears the retry count, done deletes the file, row and count, and error either
            // stores the failure or retries.
            if (UploadTask.isStatePause(state)) {
                retryCounts.remove(path);
            } else if (UploadTask.isStateDone(state)) {
                Log.i(TAG, "remove file: " + state + " " + path);
                Log.saveLog();

                deleteRecord(path);
            } else if (UploadTask.isStateError(state)) {
                // A missing count is taken as 1, which already meets the limit below, so the error
                // state is written to the record and sent to clients a second time.
                Integer count = retryCounts.get(path);
                if (count == null) {
                    count = 1;
                }

                if (count >= 1) {
                    Log.w(TAG, "task error: " + state + " " + path);

                    retryCounts.remove(path);

                    recordDao.updateTaskState(path, state);

                    notifyStateChanged(path, url, state, statusCode);
                } else {
                    // Otherwise the raised count is stored before startUpload queues the record
                    // again, so the next error sees it.
                    count++;
                    retryCounts.put(path, count);

                    startUpload(path);

                    Log.e(TAG, "retry upload file: state=" + state + " cnt="
                            + count + " path=" + path);
                    Log.saveLog();
                }
            }
        }
    }

    /**
     * Removes the file through RecorderUtil, then the database row and the retry count; used for
     * finished uploads and by removeUpload.
     */
    private final void deleteRecord(String path) {
        RecorderUtil.deleteRecordFile(path, true);
        recordDao.delete(path);

        retryCounts.remove(path);
    }

    /**
     * Plain Handler bound to the upload thread's looper; dispatchMessage only delegates.
     */
    final class UploadHandler extends Handler {

        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    }

    final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // No network pauses everything, and Wi-Fi resubmits every unfinished record. Any other
            // network pauses only the tasks that are not allowed on every network. Each call takes
            // the manager's lock.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, which is handled
                // like an unavailable network.
                NetworkInfo netInfo = cm.getActiveNetworkInfo();

                Log.w(TAG, "network changed: " + netInfo);
                if (netInfo == null || !netInfo.isAvailable()) {
                    Log.w(TAG, "network is invalid!");
                    pauseTasks(true);
                } else {
                    int type = netInfo.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        startAllTasks();
                    } else {
                        Log.w(TAG, "The net is not wifi.");
                        pauseTasks(false);
                    }
                }
            }
        }

    }
}
