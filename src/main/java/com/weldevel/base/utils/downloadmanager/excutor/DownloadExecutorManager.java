/*
 * Runs one background thread that takes download targets from a TaskQueue and hands each to a
 * DownloadExecutor on a pooled worker thread, starting work only when the current network status
 * is allowed. Callers queue work with runTask or runTaskPriority and stop it with the pause
 * methods; every change to a target's state.isRun or executor is made while synchronized on that
 * target, which is the lock shared by callers, the consumer thread and the workers. Network
 * changes arrive through a registered connectivity receiver. A disallowed network pauses running
 * executors but leaves their targets queued; an allowed one wakes the consumer, which restarts
 * those targets before it takes pending ones. Executor events flow back through
 * taskDownloadListener to the root listener and then to the registered listeners, and
 * targetUpdater lets executors hold back pause and fail events that the manager treats as
 * temporary.
 */
package com.weldevel.base.utils.downloadmanager.excutor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.ThreadPoolManagerQuick;
import com.weldevel.base.utils.downloadmanager.DownloadUtil;
import com.weldevel.base.utils.downloadmanager.KeyConstants;
import com.weldevel.base.utils.executor.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Extends Thread so the manager itself is the consumer loop: run() is the loop body, and start()
 * is overridden so that repeated task submissions start it at most once.
 */
public class DownloadExecutorManager extends Thread {
    private static final String TAG = "DownloadExecutorManager";
    public static final int MIN_POOL_SIZE = 0;
    public static final int MAX_POOL_SIZE = 10;
    public static final int KEEP_ALIVE = 60 * 1000;
    /**
     * Used both as the key for ThreadPoolManager.getInstance and as the argument to
     * initThreadPoll, so both calls reach the same pool.
     */
    public static final int THREAD_POOL_TYPE = -999;
    public static final String THREAD_NAME = "Downloader";

    private long[] retryIntervals;

    /**
     * Read when each worker starts its executor, so a new value only affects downloads started
     * afterwards; null is passed on unchanged.
     */
    public void setRetryIntervals(long[] retryIntervals) {
        this.retryIntervals = retryIntervals;
    }

    private IDownloadListener rootDownloadListener;

    /**
     * 设置最上层的下载监听
     */
    public void setRootDownloadListener(IDownloadListener rootDownloadListener) {
        // Called before the registered listeners unless isNotifyRootParent is false; its return
        // value is ignored, so it can never stop the event from reaching the others.
        this.rootDownloadListener = rootDownloadListener;
    }

    private NetworkStatus[] allowDownloadState;

    public void setAllowDownloadState(NetworkStatus[] allowDownloadState) {
        this.allowDownloadState = allowDownloadState;

        Log.v(TAG, "setAllowDownloadState");
        // Only a non-null array re-checks the network at once, pausing or waking downloads;
        // setting null allows every network but leaves a consumer parked in awaitNetwork asleep
        // until the next signal or connectivity broadcast.
        if (allowDownloadState != null) {
            handleDownloadNetworkState();
        }
    }

    public NetworkStatus[] getAllowDownloadState() {
        return allowDownloadState;
    }

    /**
     * Given to every executor, and forwards each of its state changes to notifyDownloadListener,
     * including the root listener.
     */
    private IDownloadListener taskDownloadListener = new DownloadListener();
    /**
     * Guarded by listenerLock; notifications iterate over a copy, never over this list directly.
     */
    private List<IDownloadListener> downloadListeners = new ArrayList<>();//注册进来的下载监听

    private volatile TaskQueue<DownloadExecutorTarget> queue;//下载队列
    private NetworkChangerReceiver mNetworkChangeReceiver;//网络监听
    private ThreadPoolManager threadPoolManager;//线程池
    private Context mContext;
    private ReentrantLock listenerLock = new ReentrantLock();
    private ReentrantLock networkLock = new ReentrantLock();
    private final Condition networkCondition = networkLock.newCondition();
    /**
     * Set by the consumer just before it waits; signalNetwork does nothing while this is false.
     */
    private boolean isWaitNetwork = false;//是否等待网络

    /**
     * Registers the connectivity receiver right away but does not start the thread; the first
     * runTask or runTaskPriority starts it.
     */
    public DownloadExecutorManager(Context context) {
        this.mContext = context;
        queue = new TaskQueue<>();

        threadPoolManager = ThreadPoolManager.getInstance(THREAD_POOL_TYPE);
        threadPoolManager.init(context);
        threadPoolManager.setMaxPoolSize(MAX_POOL_SIZE);
        threadPoolManager.setMinPoolSize(MIN_POOL_SIZE);
        threadPoolManager.setKeepAlive(KEEP_ALIVE);
        threadPoolManager.setThreadName(THREAD_NAME);
        threadPoolManager.initThreadPoll(THREAD_POOL_TYPE);//初始化线程池

        registReceiver();
    }

    private boolean mIsRun = false;

    @Override
    public void start(){
        // Thread.start throws IllegalThreadStateException on a second call, so the flag turns
        // later calls into no-ops; it is also the loop condition in run().
        if (!mIsRun) {
            mIsRun = true;
            super.start();
        }
    }

    /**
     * 把下载任务放入队列中，会根据任务添加的先后顺序下载
     *
     * @param target 下载任务实体
     */
    public void runTask(DownloadExecutorTarget target) {
        Log.v(TAG, "runTask " + target.url);

        // Locking the target orders this with pauseTask and with the worker's end-of-download
        // block. A target already queued keeps its place and state and only gets isRun set again,
        // so submitting twice does not enqueue a duplicate.
        synchronized (target) {
            target.state.isRun = true;
            if (!queue.contains(target)) {
                target.state.downloadState = KeyConstants.DOWNLOAD_STATE_PENDING;
                queue.offer(target);
                Log.v("pause", "runTask " + target.url);
            }
        }
        start();
        // Wakes a consumer parked in awaitNetwork so that it re-checks the network now that work
        // exists.
        signalNetwork();
    }

    /**
     * 把下载任务放入队列中,优先下载
     *
     * @param target 下载任务实体
     */
    public void runTaskPriority(DownloadExecutorTarget target) {
        Log.v(TAG, "runTaskPriority " + target.url);

        synchronized (target) {
            // Three cases: running with a live executor is ignored; in the running list without a
            // live executor (for example paused by network loss) it is offered again; anything
            // else jumps to the head of the pending queue.
            if (queue.containsRunning(target)) {
                DownloadExecutor task = target.executor;
                if (task != null && task.isTaskRun()) {
                    //下载任务已经开始
                    Log.v(TAG, "runTaskPriority 正在运行中，忽视");
                } else {
                    target.state.isRun = true;
                    target.state.downloadState = KeyConstants.DOWNLOAD_STATE_PENDING;
                    queue.offer(target);

                    Log.v(TAG, "runTaskPriority 再次排入队列");
                }
            } else {
                target.state.isRun = true;
                target.state.downloadState = KeyConstants.DOWNLOAD_STATE_PENDING;
                queue.insertFirst(target);

                Log.v(TAG, "runTaskPriority 插队, url:" + target.url);
            }
            Log.v("pause", "runTaskPriority " + target.url);
            target.state.isRun = true;
        }
        start();
        signalNetwork();
    }

    /**
     * 暂停任务
     *
     * @param target 下载实体
     * @return 是否从队列中移除成功
     */
    public boolean pauseTask(DownloadExecutorTarget target) {
        return pauseTask(target, true);
    }

    /**
     * 暂停任务 -- 可在某些任务暂停时,不通知监听下载状态
     *
     * @param target 下载实体
     * @return 是否从队列中移除成功
     */
    public boolean pauseTask(DownloadExecutorTarget target, boolean isNotify) {
        boolean isSuc = false;
        if (target != null) {
            synchronized (target) {
                // The return value only says whether the queue held the target; the executor is
                // paused and detached either way, and with isNotify false it is told not to report
                // the pause.
                isSuc = queue.removeQueue(target);

                target.state.isRun = false;

                if (target.executor != null) {
                    target.executor.setDownloadNotify(isNotify);
                    target.executor.pauseDownload();
                }

                Log.d(TAG, "pauseTask " + target.url + " - isSuc:" + isSuc + " - executor:" + target.executor);
                // With isRun false and no executor, getWaitDownloadingTarget will not revive this
                // target, and the worker's end block sees a different executor and leaves this
                // field alone.
                target.executor = null;
            }
            signalNetwork();
        }
        return isSuc;
    }

    /**
     * 清空正在和等待下载的任务
     * @return 是否清空成功
     */
    public boolean pauseAllTask() {
        boolean isPauseAll = false;
        // Every target that clearTask returns gets stopped. Only a null return reports false; an
        // empty list still counts as success.
        List<DownloadExecutorTarget> removTasks = queue.clearTask();
        if (removTasks != null) {
            for (DownloadExecutorTarget target : removTasks) {
                synchronized (target) {
                    target.state.isRun = false;
                    if (target.executor != null) {
                        target.executor.pauseDownload();
                        Log.v(TAG, "pauseAllTask url:" + target.url);
                    }
                    target.executor = null;
                }
            }
            isPauseAll = true;
            Log.d(TAG, "pauseAllTask queueHashCode:" + queue.hashCode() + " - queueSize:" + queue.size());
        }
        return isPauseAll;
    }

    /**
     * 暂停所有正在下载的任务，但任务仍保留在队列中
     */
    private void pauseAllDownloadingHoldQueue() {
        // Unlike pauseTask, isRun stays true and the target stays in the running list, which is
        // exactly what getWaitDownloadingTarget looks for once the network is allowed again.
        // Notifications are switched off so listeners see no pause.
        Log.v(TAG, "pauseAllDownloadingHoldQueue");

        List<DownloadExecutorTarget> downloadings = queue.getRunningQueue();
        if (downloadings != null && downloadings.size() != 0) {
            for (DownloadExecutorTarget target : downloadings) {
                synchronized (target) {
                    if (target.executor != null) {
                        target.executor.setDownloadNotify(false);
                        target.executor.pauseDownload();
                        Log.v(TAG, "pauseAllDownloadingHoldQueue url:" + target.url);
                    }
                    target.executor = null;
                }
            }
        }
    }

    /**
     * 删除并且返回所有的任务
     *
     * @return 返回删除掉的任务
     */
    public List<DownloadExecutorTarget> removeAllTask() {
        // Unlike pauseAllTask, the removed targets come back untouched: their executors keep
        // running and isRun is unchanged.
        return queue.clearTask();
    }

    /**
     * 更新当前下载实体信息的传输数据
     */
    public void refreshDownloadTarget(DownloadExecutorTarget target) {
        if (target != null && target.executor != null) {
            DownloadExecutor task = target.executor;
            // fileLength is always copied, but a -1 current size leaves the previous
            // downloadLength in place.
            target.fileLength = task.getTotalDownloadSize();

            long currentDownloadSize = task.getCurrentDownloadSize();
            if(currentDownloadSize != -1){
                target.downloadLength = currentDownloadSize;
            }
        }
    }

    private void finishDownloadTask(DownloadExecutorTarget delTarget) {
        queue.removeRunningTask(delTarget);
    }

    /**
     * 判断当前等待队列中是否包含任务实体
     *
     * @return true 包含
     */
    public boolean constainsPendingTask(DownloadExecutorTarget target) {
        // A null target counts as not pending.
        return target == null ? false : queue.getPendingTask(target) != null;
    }

    /**
     * 获取等待列表
     *
     * @return 等待列表
     */
    public List<DownloadExecutorTarget> getPending() {
        return queue.getPendingQueue();
    }

    /**
     * 获取正在下载的任务
     *
     * @return 正在下载的任务
     */
    public List<DownloadExecutorTarget> getDownloading() {
        return queue.getRunningQueue();
    }

    /**
     * 获取等待的任务数
     *
     * @return 等待的任务数
     */
    public int getPendingTaskCount() {
        return queue.getPendingSize();
    }

    /**
     * 获取正在下载的任务数
     *
     * @return 正在下载的任务数
     */
    public int getRunningTaskCount() {
        return queue.getRunningSize();
    }

    /**
     * 获取最大同时下载的任务数
     *
     * @return 最大同时下载的任务数
     */
    public int getMaxRunningSize() {
        return queue.getMaxRunningSize();
    }

    /**
     * 判断队列中是否有任务
     *
     * @return true 有任务
     */
    public boolean hashDownloadTask() {
        return !queue.isEmpty();
    }

    /**
     * 设置下载并发量
     *
     * @param number 并发量
     */
    public void setMaxRunningSize(int number) {
        queue.setMaxRunningSize(number);
    }

    /**
     * Task下载监听内部类
     */
    class DownloadListener implements IDownloadListener {
        @Override
        public boolean onDownloadStateChanged(DownloadState state) {
            notifyDownloadListener(state);
            // Always reports no interception; the interception rules are applied among the
            // registered listeners inside notifyDownloadListener.
            return false;
        }
    }

    /**
     * 增加下载监听
     *
     * @param listener 下载监听
     * @return true 增加成功
     */
    public boolean addDownloadListener(IDownloadListener listener) {
        // Null and duplicates (by equals) are rejected with false; the lock is released on every
        // path.
        if (listener != null) {
            listenerLock.lock();
            try {
                if (!downloadListeners.contains(listener)) {
                    downloadListeners.add(listener);
                    return true;
                }
            } finally {
                listenerLock.unlock();
            }

        }

        return false;
    }

    /**
     * 删除下载监听
     *
     * @param listener 下载监听
     * @return true 删除成功
     */
    public boolean removeDownloadListener(IDownloadListener listener) {
        // Returns false for null or for a listener that was never added.
        if (listener == null) return false;

        listenerLock.lock();
        try {
            return downloadListeners.remove(listener);
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * 清空下载监听
     */
    public void clearDownloadListener() {
        listenerLock.lock();
        try {
            downloadListeners.clear();
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * Only unregisters the receiver and drops the listeners; the consumer thread, the pool and any
     * queued or running tasks are left as they are.
     */
    public void release() {
        unRegistReceiver();
        clearDownloadListener();
    }

    /**
     * 唤醒下载线程
     */
    public void awakenDownloadQueue() {
        Log.v(TAG, "awakenDownloadQueue");
        // signalNetwork frees a consumer in awaitNetwork, and interrupt breaks a blocking
        // queue.take() so that getTask returns null. If the thread is busy, the interrupt flag
        // stays set and its next blocking call returns at once.
        signalNetwork();
        interrupt();
    }

    @Override
    public void run() {
        while (mIsRun) {
            // Each pass fetches a target first and only then checks the network. If the network is
            // disallowed, the fetched target is not started in this pass and the thread parks; a
            // null target from an interrupted take just loops.
            DownloadExecutorTarget target = getTask();

            NetworkStatus status = NetworkStatus.getNetworkStatus(mContext);
            if (!isAllowDownload(status)) {
                awaitNetwork();
            } else if (target != null) {
                download(target);
            }
        }
    }

    /**
     * 获取下载任务
     *
     * @return 下载任务。null 下载线程被中断
     */
    public DownloadExecutorTarget getTask() {
        DownloadExecutorTarget target = null;
        if (target == null) {
            // Suspended targets in the running list come before pending ones, so downloads cut off
            // by a network change resume before new ones start; only when there are none does the
            // call block in take().
            target = getWaitDownloadingTarget();
        }

        if (target == null) {
            try {
                target = queue.take();
                if (target != null) {
                    synchronized (target) {
                        // A target paused after it was queued has isRun false. It is still
                        // returned, but without the INTO_DOWNLOADING_QUEUE event, and download()
                        // then reports it as paused.
                        if (target.state.isRun) {
                            target.state.downloadState = KeyConstants.DOWNLOAD_STATE_INTO_DOWNLOADING_QUEUE;
                            DownloadState state = parseDownloadState(target);

                            state.setState(KeyConstants.DOWNLOAD_STATE_INTO_DOWNLOADING_QUEUE);
                            notifyDownloadListener(state, true);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from awakenDownloadQueue lands here and makes getTask return null.
                Log.d(TAG, "getTask InterruptedException");
            }
        }
        if (target != null) {
            Log.v(TAG, "getTask:" + target.downloadId + " - pendding:" + queue.getPendingSize() + " - downloading:" + queue.getRunningSize());
        } else {
            Log.v(TAG, "getTask is null");
        }
        return target;
    }

    /**
     * 获取正在下载中，但是中途已经被挂起的下载。（这种情况一般在设置允许下载的网络状态，而当前网络切换到不包含可下载的网络状态中）
     */
    private DownloadExecutorTarget getWaitDownloadingTarget() {
        DownloadExecutorTarget result = null;
        // Returns the first running-list target that has no executor but still has isRun true, the
        // state left by pauseAllDownloadingHoldQueue and by a worker that ended while the network
        // was disallowed.
        if (queue.getRunningSize() != 0) {
            List<DownloadExecutorTarget> targets = queue.getRunningQueue();
            for (DownloadExecutorTarget target : targets) {
                synchronized (target) {
                    if (target.executor == null && target.state.isRun) {//没有executor但仍需运行的任务，要重新创建一个DownloadExecutor继续下载
                        result = target;
                        Log.v(TAG, "getWaitDownloadingTarget url:" + target.url);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 传递过来的target一定不为空的
     */
    private void download(final DownloadExecutorTarget target) {
        // The executor is built outside the lock but attached only if, under the lock, the target
        // is still wanted and the network is allowed. This second check covers a pause or a
        // network change since getTask.
        final DownloadExecutor task = new DownloadExecutor(target);
        synchronized (target) {
            if (target.state.isRun && isAllowDownload(NetworkStatus.getNetworkStatus(mContext))) {
                target.executor = task;
            } else {
                // A target that is no longer wanted leaves the running list, and listeners get a
                // PAUSE state built from its stored lengths, since no executor is attached.
                finishDownloadTask(target);
                DownloadState downloadState = parseDownloadState(target);
                downloadState.setState(KeyConstants.DOWNLOAD_STATE_PAUSE);
                notifyDownloadListener(downloadState);
                return;
            }
        }

        Log.d(TAG, "download  " + target.url);
        threadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                task.setIsNotifyDownloadingListener(true);
                task.setDownloadListener(taskDownloadListener);
                task.setExecutorTargetNotify(targetUpdater);
                task.setCurrentThread(Thread.currentThread());
                task.setRetryIntervals(retryIntervals);

                // The executor is wired up on the pooled thread right before it starts, and its
                // returned state, together with the network, decides whether the target stays
                // queued.
                int startState = task.startDownload();
                synchronized (target) {
                    // Clears the field only if it still holds this task; pauseTask or a network
                    // pause may already have detached it, and an executor attached by a later
                    // download() must not be dropped.
                    if (target.executor == task) {
                        target.executor = null;
                    }

                    NetworkStatus status = NetworkStatus.getNetworkStatus(mContext);
                    // For example, a download that fails after the network switches to a
                    // disallowed status keeps isRun true and its running-list slot, so
                    // getWaitDownloadingTarget picks it up again later.
                    if (startState != KeyConstants.DOWNLOAD_STATE_SUC//若当前网络不允许下载时不能把正在进行中的任务从队列中移除掉，恢复网络时可接着上次的位置继续下载
                            && !isAllowDownload(status)) {
                        Log.v(TAG, "download end 当前网络不允许进下载 result:" + startState + " - status:" + status + " - url:" + target.url);
                    } else {
                        Log.v(TAG, "download end networkStatus:" + status);

                        if (!target.state.isRun || task.isDownloadRunning()) {//目标不在运行或者任务仍处于运行状态时，从执行集合中删除该任务
                            Log.v(TAG, "download end TargetIsRun:" + target.state.isRun + " - taskDownloadRunning:" + task.isDownloadRunning() + " - url:" + target.url);
                            finishDownloadTask(target);

                            target.state.isRun = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * 下载进行中的事件通知
     *
     * @param state 下载状态实体
     */
    public void notifyDownloadListener(DownloadState state) {
        notifyDownloadListener(state, true);
    }

    /**
     * 下载进行中的事件通知
     *
     * @param state              下载状态实体
     * @param isNotifyRootParent 是否通知给最上层
     */
    public void notifyDownloadListener(DownloadState state, boolean isNotifyRootParent) {
        // The root listener goes first, then a copy of the registered listeners in the order they
        // were added; the first one returning true stops the rest.
        if (rootDownloadListener != null && isNotifyRootParent) {
            rootDownloadListener.onDownloadStateChanged(state);
        }

        // Because this is a copy, a callback may add or remove listeners without changing the
        // current round or deadlocking on listenerLock.
        List<IDownloadListener> listeners = getDownloadListeners();
        for (IDownloadListener listener : listeners) {
            boolean isIntercept = listener.onDownloadStateChanged(state);
            if (isIntercept) {
                Log.i(TAG, "notifyDownloadListener 事件被截获, " + state.getDownloadId());
                break;
            }
        }
    }

    public List<IDownloadListener> getDownloadListeners() {
        // A fresh list filled under listenerLock, so callers iterate over it without holding the
        // lock.
        List<IDownloadListener> listeners = new ArrayList<>();
        listenerLock.lock();
        try {
            listeners.addAll(downloadListeners);
        } finally {
            listenerLock.unlock();
        }
        return listeners;
    }

    /**
     * 把下载实体转换成DownloadState
     *
     * @return DownloadState实例
     */
    public static DownloadState parseDownloadState(DownloadExecutorTarget target) {
        // Starts from the target's stored id, url and lengths. A live executor overrides state,
        // progress, retry count and downloaded length with its current values. Without one, the
        // state is not set here, which is why getTask and download set it themselves.
        DownloadState state = new DownloadState();
        state.setDownloadId(target.downloadId);
        state.setUri(target.url);

        state.setDownloadLen(target.downloadLength);
        state.setTotalLen(target.fileLength);

        state.setDownloadExecutorTarget(target);

        DownloadExecutor executor = target.executor;
        if(executor != null){
            state.setState(executor.getDownloadState());
            state.setProgress(executor.getDownloadProgress());
            state.setRetryCount(executor.getCurrentRetryCount());
            state.setDownloadLen(executor.getCurrentDownloadSize());
        }else{
            // Progress is derived from the stored fileLength and downloadLength.
            state.setProgress(DownloadUtil.getDownloadProgress(target.fileLength, target.downloadLength));
        }

        return state;
    }

    DownloadExecutor.IExecutorTargetNotify targetUpdater = new DownloadExecutor.IExecutorTargetNotify() {
        @Override
        public boolean isCanNotifyState(int state, DownloadExecutorTarget target) {
            // Returning false holds back the executor's notification for this state. A PAUSE is
            // hidden while the downloadId is still in the pending or running list, as happens
            // after a network-driven pause.
            if (state == KeyConstants.DOWNLOAD_STATE_PAUSE) {
                //任务仍在等待或下载队列中时，截获暂停通知
                if (DownloadUtil.containsDownloadExecutor(getPending(), target.downloadId)) {
                    Log.i(TAG, "isCanNotifyState 下载暂停监听被截获，该任务正在Pedding队列中");
                    return false;
                }

                if (DownloadUtil.containsDownloadExecutor(getDownloading(), target.downloadId)) {
                    Log.i(TAG, "isCanNotifyState 下载暂停监听被截获，该任务正在Downloading队列中");
                    return false;
                }
            }

            if (state == KeyConstants.DOWNLOAD_STATE_FAIL) {
                NetworkStatus status = NetworkStatus.getNetworkStatus(mContext);
                Log.v(TAG, "isCanNotifyState 下载失败，当前网络 status:" + status + " - url:" + target.url);
                // A FAIL is hidden while the network is disallowed, because the worker keeps such
                // a target queued and it resumes later.
                if (!isAllowDownload(status)) {
                    Log.i(TAG, "isCanNotifyState 下载失败，当前网络不允许下载，不进行网络状态通知 status:" + status + " - url:" + target.url);
                    return false;
                }
            }

            return true;
        }
    };

    /**
     * Only the consumer thread calls this. The flag is set under networkLock before await, so
     * signalNetwork from another thread can see it; an interrupt also ends the wait, and run()
     * then loops and re-checks.
     */
    private void awaitNetwork() {
        try {
            networkLock.lock();
            Log.d(TAG, "awaitNetwork");
            isWaitNetwork = true;
            networkCondition.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            networkLock.unlock();
        }
    }

    private void signalNetwork() {
        // Uses the same lock the waiter holds, and signalAll wakes the parked consumer; before the
        // first wait there is nobody to wake.
        networkLock.lock();
        try {
            if (!isWaitNetwork) return;

            Log.v(TAG, "signalNetwork");
            networkCondition.signalAll();
        } finally {
            networkLock.unlock();
        }
    }

    private void registReceiver() {
        if (mNetworkChangeReceiver == null) {
            mNetworkChangeReceiver = new NetworkChangerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Listens for the platform's connectivity-change broadcast on the context passed to
            // the constructor.
            mContext.registerReceiver(mNetworkChangeReceiver, filter);
        }
    }

    private void unRegistReceiver() {
        if (mNetworkChangeReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // it is caught here, so calling release again only logs a stack trace.
                mContext.unregisterReceiver(mNetworkChangeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 网络变化时根据允许下载的网络状态决定暂停或者继续任务
     */
    class NetworkChangerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so the network check and any pausing are moved
            // onto ThreadPoolManagerQuick.
            ThreadPoolManagerQuick.execute(new Runnable() {
                @Override
                public void run() {
                    handleDownloadNetworkState();
                }
            });
        }
    }

    private void handleDownloadNetworkState() {
        NetworkStatus status = NetworkStatus.getNetworkStatus(mContext);
        Log.v(TAG, "handleDownloadNetworkState status:" + status.name());

        // An allowed status wakes the consumer; any other status pauses running executors but
        // keeps their targets for resumption.
        if (isAllowDownload(status)) {
            awakenDownloadQueue();
        } else {
            pauseAllDownloadingHoldQueue();
        }
    }

    /**
     * 判定当前网络状态是否允许下载
     *
     * @param status 网络状态
     * @return true 允许下载
     */
    private boolean isAllowDownload(NetworkStatus status) {
        // A null array means no restriction. Otherwise only listed statuses pass, so an empty
        // array blocks every download; with two listed statuses, a third one runs the loop without
        // a match and returns false.
        boolean isAllowDownload = true;
        if (allowDownloadState != null) {
            isAllowDownload = false;
            for (NetworkStatus downloadState : allowDownloadState) {
                if (downloadState == status) {
                    isAllowDownload = true;
                    break;
                }
            }
        }
        return isAllowDownload;
    }
}
