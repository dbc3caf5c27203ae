/*
 * Runs one HTTP download for a DownloadExecutorTarget on the calling thread. If part of the file
 * is already on disk, it resumes with a Range header and writes through a RandomAccessFile.
 * startDownload wraps download() in a retry loop. Every state goes through changeState, which
 * stores it here and in target.state and then, if filters allow, sends the listener a
 * DownloadState snapshot. pauseDownload, called from another thread, clears isDownloadRunning for
 * the read loop to see and interrupts the thread given to setCurrentThread so a retry wait ends
 * early.
 */
package com.weldevel.base.utils.downloadmanager.excutor;

import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.downloadmanager.DownloadTaskParam;
import com.weldevel.base.utils.downloadmanager.DownloadUtil;
import com.weldevel.base.utils.downloadmanager.KeyConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 执行一个下载任务：从已下载长度处断点续传写入目标文件，失败时按重试间隔重试。
 * startDownload在调用线程中阻塞到下载结束、暂停或失败。
 */
public class DownloadExecutor {
    private static final String TAG = "DownloadExecutor";
    private static final int BUFFER_SIZE = 8192;
    /** 下载中状态的通知间隔（毫秒） */
    private static final long NOTIFY_INTERVAL = 500;

    /**
     * 状态通知前询问是否可以通知
     */
    public interface IExecutorTargetNotify {
        /**
         * Returning false suppresses only the listener callback; the state has already been stored
         * by then.
         */
        boolean isCanNotifyState(int state, DownloadExecutorTarget target);
    }

    private final DownloadExecutorTarget target;
    private IDownloadListener downloadListener;
    private IExecutorTargetNotify targetNotify;
    private Thread currentThread;
    private long[] retryIntervals;
    private boolean isNotifyDownloadingListener;
    /**
     * Defaults to true, so pauses are reported unless this is turned off.
     */
    private volatile boolean isDownloadNotify = true;

    private volatile int downloadState = KeyConstants.DOWNLOAD_STATE_PENDING;
    /** startDownload执行中 */
    private volatile boolean isTaskRun;
    /** 未被暂停；下载自行结束（成功或失败）后仍为true */
    private volatile boolean isDownloadRunning = true;
    private volatile long totalSize;
    /**
     * -1 means no response has been read yet; changeState then reports target.downloadLength
     * instead.
     */
    private volatile long currentSize = -1;
    private volatile int currentRetryCount;

    public DownloadExecutor(DownloadExecutorTarget target) {
        this.target = target;
        // Taking the recorded length lets progress be read before any connection is made.
        this.totalSize = target.fileLength;
    }

    public void setDownloadListener(IDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void setExecutorTargetNotify(IExecutorTargetNotify notify) {
        this.targetNotify = notify;
    }

    /**
     * Set this before startDownload so pauseDownload can interrupt retry waits; startDownload
     * clears it when it ends.
     */
    public void setCurrentThread(Thread thread) {
        this.currentThread = thread;
    }

    /**
     * @param retryIntervals 每次重试前等待的毫秒数，数组长度即重试次数；null时按参数的retryCount立即重试
     */
    public void setRetryIntervals(long[] retryIntervals) {
        this.retryIntervals = retryIntervals;
    }

    /**
     * 是否通知下载中（5）的进度
     */
    public void setIsNotifyDownloadingListener(boolean notify) {
        this.isNotifyDownloadingListener = notify;
    }

    /**
     * 为false时暂停不发通知
     */
    public void setDownloadNotify(boolean notify) {
        this.isDownloadNotify = notify;
    }

    public boolean isTaskRun() {
        return isTaskRun;
    }

    public boolean isDownloadRunning() {
        return isDownloadRunning;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getTotalDownloadSize() {
        return totalSize;
    }

    /**
     * @return 已下载长度，尚未开始时为-1
     */
    public long getCurrentDownloadSize() {
        return currentSize;
    }

    public int getDownloadProgress() {
        return DownloadUtil.getDownloadProgress(totalSize, currentSize);
    }

    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    /**
     * 暂停：下载循环在下一次读之前停止，等待重试时立即停止
     */
    public void pauseDownload() {
        // The flag is cleared before the interrupt so a woken thread already sees the pause.
        isDownloadRunning = false;
        Thread thread = currentThread;
        // Only a running task is interrupted, so a thread the pool has moved on to another task is
        // not disturbed.
        if (thread != null && isTaskRun) {
            thread.interrupt();
        }
    }

    /**
     * 开始下载，阻塞到结束
     * @return 结束状态：0 成功，6 暂停，-1 失败
     */
    public int startDownload() {
        isTaskRun = true;
        try {
            // A task paused before it started reports PAUSE without connecting.
            if (!isDownloadRunning) {
                changeState(KeyConstants.DOWNLOAD_STATE_PAUSE);
                return KeyConstants.DOWNLOAD_STATE_PAUSE;
            }
            changeState(KeyConstants.DOWNLOAD_STATE_PREPARE);
            // Example: intervals {1000, 5000} allow 2 retries, waiting 1 s and then 5 s, for 3
            // attempts in total; without intervals, UNKOWN_KEY means no retries.
            int maxRetry = retryIntervals != null ? retryIntervals.length
                    : (target.param.retryCount == KeyConstants.UNKOWN_KEY ? 0 : target.param.retryCount);
            while (true) {
                try {
                    // download returns only SUC or PAUSE; every failure arrives as an IOException.
                    int result = download();
                    changeState(result);
                    return result;
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + target.url + " " + e);
                    // If a pause arrived during the failed attempt, it is reported as a pause
                    // rather than retried or failed.
                    if (!isDownloadRunning) {
                        changeState(KeyConstants.DOWNLOAD_STATE_PAUSE);
                        return KeyConstants.DOWNLOAD_STATE_PAUSE;
                    }
                    // Checking the count first keeps waitRetry's array index in range: with length
                    // 2, count 2 stops before reading retryIntervals[2].
                    if (currentRetryCount >= maxRetry || !waitRetry()) {
                        // A wait broken by a pause gives PAUSE, while an interrupted sleep during
                        // running gives FAIL.
                        int result = isDownloadRunning ? KeyConstants.DOWNLOAD_STATE_FAIL
                                : KeyConstants.DOWNLOAD_STATE_PAUSE;
                        changeState(result);
                        return result;
                    }
                    // The count is raised after the wait, so the first retry used
                    // retryIntervals[0].
                    currentRetryCount++;
                }
            }
        } finally {
            isTaskRun = false;
            currentThread = null;
            // 清除暂停时设置的中断标记，不影响线程池复用该线程
            Thread.interrupted();
        }
    }

    private boolean waitRetry() {
        // With no interval array, or a zero interval, the retry happens at once.
        long interval = retryIntervals != null ? retryIntervals[currentRetryCount] : 0;
        if (interval <= 0) {
            return true;
        }
        try {
            Thread.sleep(interval);
            // Returning the flag stops the retry if a pause came during the sleep without an
            // interrupt.
            return isDownloadRunning;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * @return 0 成功，6 暂停
     */
    private int download() throws IOException {
        DownloadTaskParam param = target.param;
        File file = target.getSaveFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can not create dir " + parent);
        }
        // The resume point is the smaller of the file size and the recorded length: a file of 5000
        // bytes with 4096 recorded resumes at 4096 and overwrites the tail, and a missing file
        // starts at 0.
        long start = file.exists() ? Math.min(file.length(), target.downloadLength) : 0;

        HttpURLConnection conn = (HttpURLConnection) new URL(target.url).openConnection();
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            conn.setConnectTimeout(param.connectionTimeout);
            conn.setReadTimeout(param.readTimeout);
            conn.setRequestMethod(param.httpMethod);
            if (param.httpHead != null) {
                for (Map.Entry<String, String> entry : param.httpHead.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            // The POST body is written before getResponseCode because the request must be complete
            // before a response is read.
            if (DownloadTaskParam.METHOD_POST.equals(param.httpMethod) && param.postParam != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(param.postParam.getBytes("UTF-8"));
                } finally {
                    IOUtil.closeAll(os);
                }
            }
            int code = conn.getResponseCode();
            // 200 means the full body was sent even when a Range was asked for.
            if (code == HttpURLConnection.HTTP_OK) {
                // 服务端不支持断点续传，从头下载
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Any other status, such as 416 for a range past the end, becomes an IOException
                // and goes through the retry loop.
                throw new IOException("http response " + code);
            }
            long length = conn.getContentLength();
            // Example: resuming at 4096 with a Content-Length of 6000 gives 10096; an unknown
            // length (-1) leaves 0 until the end.
            totalSize = length < 0 ? 0 : start + length;
            target.fileLength = totalSize;
            currentSize = start;
            // START fires once per attempt, after the response headers and before any body bytes.
            changeState(KeyConstants.DOWNLOAD_STATE_START);

            in = conn.getInputStream();
            out = new RandomAccessFile(file, "rw");
            if (start == 0) {
                // When restarting from scratch, the file is truncated so bytes from a longer
                // earlier copy do not remain.
                out.setLength(0);
            }
            out.seek(start);
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastNotify = 0;
            int len;
            // The flag is checked before each read, so a pause takes effect once the current read
            // returns.
            while (isDownloadRunning && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                currentSize += len;
                target.downloadLength = currentSize;
                long now = System.currentTimeMillis();
                // lastNotify starts at 0, so the first chunk reports at once and later ones come
                // at most every 500 ms.
                if (now - lastNotify >= NOTIFY_INTERVAL) {
                    lastNotify = now;
                    changeState(KeyConstants.DOWNLOAD_STATE_DOWNLOADING);
                }
            }
            // The bytes written so far and target.downloadLength are kept, so the next start
            // resumes from here.
            if (!isDownloadRunning) {
                return KeyConstants.DOWNLOAD_STATE_PAUSE;
            }
            // When the length was unknown, the real byte count becomes the total at the end.
            if (totalSize <= 0) {
                totalSize = currentSize;
                target.fileLength = totalSize;
            }
            return KeyConstants.DOWNLOAD_STATE_SUC;
        } finally {
            // Streams are closed and the connection released on success, pause and exception
            // alike.
            IOUtil.closeAll(in, out);
            conn.disconnect();
        }
    }

    private void changeState(int state) {
        downloadState = state;
        // The target's state is written under the target's monitor.
        synchronized (target) {
            target.state.downloadState = state;
        }
        // Filters run in order: DOWNLOADING needs isNotifyDownloadingListener, PAUSE needs
        // isDownloadNotify, then targetNotify may veto any state.
        if (state == KeyConstants.DOWNLOAD_STATE_DOWNLOADING && !isNotifyDownloadingListener) {
            return;
        }
        if (state == KeyConstants.DOWNLOAD_STATE_PAUSE && !isDownloadNotify) {
            return;
        }
        if (targetNotify != null && !targetNotify.isCanNotifyState(state, target)) {
            return;
        }
        // A local copy means a concurrent setDownloadListener(null) cannot cause a null call
        // between the check and the callback.
        IDownloadListener listener = downloadListener;
        if (listener != null) {
            DownloadState downloadState = new DownloadState();
            downloadState.setDownloadId(target.downloadId);
            downloadState.setUri(target.url);
            downloadState.setDownloadExecutorTarget(target);
            downloadState.setState(state);
            downloadState.setTotalLen(totalSize);
            // Before the first response currentSize is -1, so the recorded length on the target is
            // reported instead.
            downloadState.setDownloadLen(currentSize < 0 ? target.downloadLength : currentSize);
            downloadState.setProgress(getDownloadProgress());
            downloadState.setRetryCount(currentRetryCount);
            listener.onDownloadStateChanged(downloadState);
        }
    }
}
