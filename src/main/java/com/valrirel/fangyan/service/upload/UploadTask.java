/*
 * Runs one upload of a recorded file as a Runnable. run() calls doUpload, which prepares the file
 * once, asks the server how many bytes it already holds, posts the remaining bytes in fragments of
 * at most 1 MiB, then posts the file's metadata to obtain a video id. Each step saves its result
 * through RecordFileDao, so a later run resumes where this one stopped, and reports state and
 * progress to the UploadListener. A pause flag, guarded by a lock, is checked between steps and
 * inside the byte loop. Any step that fails or pauses returns early after changing state.
 */
package com.valrirel.fangyan.service.upload;

import android.content.Context;

import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.MD5Util;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.WebUtils;
import com.valrirel.fangyan.act.model.ActivityTask;
import com.valrirel.fangyan.act.model.OrderTask;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFileDao;
import com.valrirel.fangyan.core.shooting.dravilix.RecordFileHandler;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责执行一个上传任务的，
 * <p>先调用runRecordFileHandler()进行初始化，
 * <p>然后调用applyUploadInfo()查询上传进度，
 * <p>然后调用uploadFile()上传文件，
 * <p>完成时调用completeUpload()通知服务器。
 *
 */
public class UploadTask implements Runnable {
    /**
     * Log tag; DEBUG below gates the timing, request and response logging throughout the class.
     */
    private static final String TAG = "UploadTask";

    /** for debug */
    public static final boolean DEBUG = true;

    /** 每次最大上传多少 */
    protected static final int MAX_FRAGMENT_SIZE = 1024 * 1024;
    /** 每次IO的块大小 */
    protected static final int BUFFER_SIZE = 16 * 1024;
    /** 操作失败后重试次数 */
    protected static final int RETRY_COUNT = 1;

    /**
     * Task states are plain strings compared with equals through the isStateX helpers at the end
     * of the class; every state except error is also written to the record's task-state column by
     * changeState.
     */
    public static final String STATE_NEW = "new";
    public static final String STATE_ERROR = "error";
    public static final String STATE_PAUSE = "pause";
    public static final String STATE_UPLOAD = "upload";
    public static final String STATE_DONE = "done";

    /**
     * Codes sent to the listener together with each state; CODE_NONE accompanies every pause,
     * upload, new and done transition in this class.
     */
    public static final int CODE_NONE = 0;
    /** 本机错误码：如文件不存在等等 */
    public static final int CODE_LOCAL_ERROR = 1;
    /** 服务器返回错误码，如果连接失败什么 */
    public static final int CODE_SERVER_ERROR = 2;
    public static final int CODE_CANCELLED = 3;

    /** 在哪种网络情况下执行上传--是全部网络还是只在wifi环境下 */
    protected String networkMode = "all net";

    /** 是否暂停 */
    protected boolean paused = false;

    /** 当前任务状态 */
    protected String taskState = STATE_NEW;

    /** 当前任务对应的文件 */
    protected RecordFile recordFile;

    /** 上一次提交上传进度时候的进度 */
    protected int lastProgress = 0;

    /**
     * listener may be null and every callback checks for it; when present it is also the lock
     * object for the pause flag.
     */
    protected Context context;
    protected UploadListener listener;
    /** 文件表操作 */
    protected RecordFileDao recordFileDao;

    /**
     * constructor
     *
     * @param context - android context
     * @param recordFileDao - 文件表接口
     * @param file - 任务对应的文件
     * @param listener - 任务执行事件回调接口
     */
    public UploadTask(Context context, RecordFileDao recordFileDao, RecordFile file, UploadListener listener) {
        this.context = context;
        this.recordFileDao = recordFileDao;
        this.recordFile = file;
        this.lastProgress = 0;
        this.listener = listener;

        // A non-zero uploadAlways allows any network; a zero value or a null file gives wifi-only,
        // which uploadFile checks through HttpTools.isNetAllowed before each fragment.
        if(file != null && file.uploadAlways != 0){
            this.networkMode = "all net";
        }else{

            this.networkMode = "just wifi";
        }
        // Going through changeState here tells the listener about the new task and writes "new" as
        // the record's task state at construction.
        changeState(STATE_NEW, CODE_NONE);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by record path; a String argument is compared with the path directly, and
        // any other type is unequal.
        boolean equals = false;
        if (o instanceof UploadTask) {
            equals = StringUtils.equalsString(getPath(), ((UploadTask)o).getPath());
        } else if (o instanceof String) {
            equals = StringUtils.equalsString(getPath(), (String)o);
        }
        return equals;
    }

    public String getPath() {
        return this.recordFile.path;
    }

    /**
     * 是否使用全部的网络
     *
     * @return 是否为"all net"
     */
    public boolean isAllNetwork() {
        return "all net".equals(this.networkMode);
    }

    /**
     * 是否暂停
     */
    public boolean isPaused() {
        // Reads and writes of paused share one lock, the listener when present and otherwise a
        // string constant, so a pause set from another thread is seen at the upload thread's next
        // check.
        synchronized (listener != null? listener:"UploadTask") {
            return this.paused;
        }
    }

    /**
     * 设置暂停状态
     *
     * @param paused - true暂停，false取消暂停
     */
    public void setPaused(boolean paused) {
        synchronized (listener != null? listener:"UploadTask") {
            if (this.paused != paused) {
                this.paused = paused;
                // Only a task still in the new state is moved to pause here; a running task
                // notices the flag at its next isPaused check and changes state itself. Clearing
                // the flag changes no state, so the task must be run again to continue.
                if (paused && STATE_NEW.equals(taskState)) {
                    changeState(STATE_PAUSE, CODE_NONE);
                }
            }
        }
    }

    @Override
    public void run() {
        // Start time is taken before doUpload so the logged duration covers every step, including
        // early returns.
        long start = System.currentTimeMillis();
        if (DEBUG) {
            Log.i(TAG, "upload start time: " + start);
        }
        try {
            // The finally block logs the duration even when doUpload ends with a runtime
            // exception.
            doUpload();
        } finally {
            if (DEBUG) {
                Log.i(TAG, "upload use time: " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * 步骤如下：<br>
     *  1. 初始化录制文件，<br>
     *  2. 向服务器查询已上传的大小，<br>
     *  3. 上传文件流，<br>
     *  4. 通知服务器文件上传完毕，<br>
     *  5. 将服务器返回的videoId等存入数据库。
     */
    protected void doUpload() {
        // Pause checks sit between the file and network steps, so a pause takes effect before the
        // next request starts rather than midway.
        if (isPaused()) {
            changeState(STATE_PAUSE, CODE_NONE);
            return;
        }
        RecordFile file = this.recordFile;
        // Short-circuit order matters: an already initialised file skips runRecordFileHandler,
        // otherwise the handler runs and a false result ends the task. A null file ends with no
        // state change at all.
        if (file == null 			//文件不存在
                || !(file.isInit()	//已经初始化过
                || runRecordFileHandler(file))) //执行初始化
            return;

        if (isPaused()) {
            changeState(STATE_PAUSE, CODE_NONE);
            return;
        }

        // From here on the record is in the upload state, both for the listener and in the
        // database.
        changeState(STATE_UPLOAD, CODE_NONE);
        // When the body is already fully sent, the query and fragment steps are skipped and only
        // the metadata call remains, which is how a resumed task finishes.
        if (!file.isFileUploadFinish()) {
            if (!applyUploadInfo(file)) //获取已经上传的大小
                return;

            if (isPaused()) {
                changeState(STATE_PAUSE, CODE_NONE);
                return;
            }

            // applyUploadInfo sets uploadState to 20 when the server reports the whole file
            // received, and in that case uploadFile is not called.
            if (file.uploadState != 20 && !uploadFile())
                return;
        }

        if (isPaused()) {
            changeState(STATE_PAUSE, CODE_NONE);
            return;
        }

        // Done is signalled only when completeUpload runs here and succeeds; if the metadata step
        // was already finished, no final state change is made.
        if (!file.isMetaUploadFinish()) {
            if (completeUpload(file)) {
                changeState(STATE_DONE, CODE_NONE);
            } else {
                return;
            }

        }
    }

    /**
     * 执行录频文件等的初始化工作
     *
     * @param file - 录频文件信息
     * @return 是否成功
     */
    protected boolean runRecordFileHandler(RecordFile file) {
        // The handler runs synchronously on the upload thread before any network work.
        RecordFileHandler handler = new RecordFileHandler(file);
        handler.run();

        boolean result = false;
        if (handler.isSuccess()) {
            // On success the record gets uploadState 10 and the upload task state; the method
            // returns the dao update's result, so a failed database write also stops doUpload.
            file.uploadState = 10;
            file.uploadTaskState = STATE_UPLOAD;
            if (DEBUG) {
                Log.i(TAG, "update record file: " + file);
            }
            result = recordFileDao.update(file);
        } else {
            // On failure the record gets uploadState -1 and the error task state written straight
            // to the database, not through changeState, so the listener receives no event on this
            // path.
            file.uploadState = -1;
            file.uploadTaskState = STATE_ERROR;
            if (DEBUG) {
                Log.w(TAG, "update error record file: " + file);
            }
            recordFileDao.update(file);
        }
        return result;
    }

    /**
     * 向服务器查询文件的上传进度，<br>
     * 并据此更新数据库中的上传状态和已上传大小。
     */
    private boolean applyUploadInfo(RecordFile recordFile) {
        boolean result = false;
        // A null result means every request attempt failed.
        UploadFileInfo info = queryUploadInfo(recordFile);
        if (info == null) {
            changeState(STATE_ERROR, CODE_SERVER_ERROR);
        } else {
            // Three server answers are handled: waiting restarts from offset 0, uploaded sets the
            // offset to the full size with state 20, and failed resumes from the server's offset.
            // Any other answer is an error and nothing is written.
            if (info.isWaiting()) {
                // videoId is cleared in every handled case, so a later check in uploadFile only
                // passes when this run's fragments supply a new id.
                recordFile.videoId = null;
                recordFile.uploadSize = 0;
                recordFile.uploadState = 10;
            } else if (info.isUploaded()) {
                recordFile.videoId = null;
                recordFile.uploadSize = recordFile.size;
                recordFile.uploadState = 20;
            } else if (info.isFailed()) {
                recordFile.videoId = null;
                recordFile.uploadState = 10;
                // A server offset larger than the local size cannot be resumed from, so the offset
                // restarts at 0; e.g. size 5,000,000 with reported 6,000,000 gives uploadSize 0.
                if (recordFile.size < info.uploadSize) {
                    // upload error
                    Log.w(TAG, "query upload info error, upload size > total size.");
                    recordFile.uploadSize = 0;
                } else {
                    recordFile.uploadSize = info.uploadSize;
                }
            } else {
                changeState(STATE_ERROR, CODE_SERVER_ERROR);
                return result;
            }
            // The result is the database write's result; false stops doUpload without any further
            // state change.
            result = recordFileDao.updateUploadStatus(recordFile, recordFile.uploadState, recordFile.uploadSize, null);
        }
        return result;
    }

    /**
     * 向服务器获取已上传的大小信息
     */
    private UploadFileInfo queryUploadInfo(RecordFile recordFile) {
        UploadFileInfo result = null;
        // With RETRY_COUNT of 1 the loop makes exactly one attempt; raising the constant adds
        // attempts until one returns non-null.
        for (int count = RETRY_COUNT; count > 0; count--) {
            result = requestUploadInfo(recordFile);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * 直接向服务器提交文件信息
     */
    private UploadFileInfo requestUploadInfo(RecordFile recordFile) {
        UploadFileInfo result = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            // The numeric header names and values are protocol fields sent as given; this query
            // carries the device id, total size, whole-file md5 and check string, and no body.
            headers.put("Content-Type", "application/octet-stream");
            headers.put("0", "100");
            headers.put("1", recordFile.devId);
            headers.put("6", recordFile.size + "");
            headers.put("7", recordFile.md5);
            headers.put("26", recordFile.checkStr);
            headers.put("15", "100");
            // openConnection defaults to POST with a 15 second timeout.
            conn = openConnection(recordFile.uploadUrl, headers);

            if (DEBUG) {
                Log.v(TAG, "rep code: " + conn.getResponseCode()
                        + ", rep msg: " + conn.getResponseMessage());
            }

            is = conn.getInputStream();
            String rep = readStream(is);
            if (DEBUG) {
                Log.i(TAG, "query progress response: " + rep);
            }
            // An IOException anywhere above, including one thrown by getInputStream for an error
            // status, leaves result null.
            result = ServiceHelper.parseUploadFileInfo(rep);
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "query upload info err: " + recordFile.path);
        } finally {
            // Stream and connection are released on every path, success or failure.
            IOUtil.closeAll(null, is);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * 执行文件上传，上传失败返回false
     */
    private boolean uploadFile() {
        boolean result = false;
        RecordFile recordFile = this.recordFile;
        final int contentLength = recordFile.size;
        RandomAccessFile randomAccessFile = null;
        if (DEBUG) {
            Log.v(TAG, "Start upload: " + recordFile.path);
        }

        // A forced report saves the starting offset, tells the listener and resets lastProgress,
        // so the 1% throttle counts from here.
        updateProgress(contentLength, recordFile.uploadSize, true);

        // bodySize is the count of bytes still missing; e.g. size 2,500,000 with uploadSize
        // 1,000,000 gives 1,500,000, sent as one fragment of 1,048,576 and one of 451,424.
        int bodySize = contentLength - recordFile.uploadSize;
        try {
            randomAccessFile = new RandomAccessFile(recordFile.path, "r");
            while(bodySize > 0) {
                // The network rule is checked before every fragment; leaving wifi in wifi-only
                // mode pauses the task, and the saved uploadSize lets a later run resume.
                if (!HttpTools.isNetAllowed(context, networkMode)) {
                    changeState(STATE_PAUSE, CODE_NONE);
                    return result;
                }
                int curFragmentSize = bodySize > MAX_FRAGMENT_SIZE? MAX_FRAGMENT_SIZE : bodySize;
                // uploadFragment advances recordFile.uploadSize itself and sets the error or pause
                // state on failure, so this loop only stops; the warning is skipped when the stop
                // was a pause.
                if (!uploadFragment(recordFile, randomAccessFile, curFragmentSize)) {
                    if (!isPaused()) {
                        Log.w(TAG, "upload fragment failed: " + recordFile.path);
                    }

                    return result;
                }
                if (isPaused()) {
                    changeState(STATE_PAUSE, CODE_NONE);
                    return result;
                }

                bodySize = bodySize - curFragmentSize;
                // Forced, so every finished fragment saves its offset regardless of the 1%
                // throttle.
                updateProgress(recordFile.size, recordFile.uploadSize, true);
                sleepMillis(20);
            }
            // Each accepted fragment can store the server's id in videoId; an empty id after the
            // last fragment is treated as a server error.
            if (StringUtils.isEmpty(recordFile.videoId)) {
                changeState(STATE_ERROR, CODE_SERVER_ERROR);
            } else {
                recordFile.uploadState = 20;
                recordFileDao.updateUploadStatus(recordFile, recordFile.uploadState, recordFile.uploadSize, null);
                result = true;
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "The file is not exist: " + recordFile.path);
            changeState(STATE_ERROR, CODE_LOCAL_ERROR);
        } finally {
            IOUtil.closeAll(randomAccessFile);
        }

        return result;
    }

    /**
     * 上传一个文件片段，一片最多 {@value #MAX_FRAGMENT_SIZE} 字节
     * <p>然后解析返回的json信息，如果上传成功了，就记下来此次的videoId等服务器数据
     */
    private boolean uploadFragment(RecordFile recordFile, RandomAccessFile randomFile, int bodySize) {
        boolean result = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        if (DEBUG) {
            Log.i(TAG, "from positon: " + recordFile.uploadSize);
            Log.i(TAG, "total size: " + recordFile.size);
            Log.i(TAG, "body size: " + bodySize);
        }
        String fragmentMd5 = null;
        try {
            // The fragment is read once for its md5 and the pointer is seeked back, so the send
            // loop below reads the same bytes from the same offset.
            randomFile.seek(recordFile.uploadSize);
            // computeFragmentMd5 allocates a buffer as large as the fragment, up to 1 MiB.
            fragmentMd5 = computeFragmentMd5(randomFile, bodySize);
            if (DEBUG) {
                Log.i(TAG, "frag md5: " + fragmentMd5);
            }
            randomFile.seek(recordFile.uploadSize);
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "seek file err: " + recordFile.path);
            changeState(STATE_ERROR, CODE_LOCAL_ERROR);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "get file fragment md5 err: " + recordFile.path);
            changeState(STATE_ERROR, CODE_LOCAL_ERROR);
            return result;
        } finally {
            // Runs after the md5 step on every path, once the fragment-sized buffer is no longer
            // referenced.
            System.gc();
        }

        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/octet-stream");
            headers.put("0", "101");
            headers.put("1", recordFile.devId);
            headers.put("6", recordFile.size + "");
            headers.put("7", recordFile.md5);
            // Fragment requests add the fragment md5, a 1-based start offset and the fragment
            // length; e.g. uploadSize 1,048,576 sends start 1,048,577 and length 1,048,576.
            headers.put("29", fragmentMd5);
            headers.put("26", recordFile.checkStr);
            headers.put("15", "100");
            headers.put("5", (recordFile.uploadSize + 1) + "");//从1开始
            headers.put("4", bodySize + "");//分块大小
            conn = openConnection(recordFile.uploadUrl, headers);
            os = conn.getOutputStream();

            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            // Writes in 16 KiB reads, advancing uploadSize and progress per chunk as bytes are
            // written; bodySize counts down so the loop stops at the fragment's end instead of the
            // file's end.
            while ((len = randomFile.read(buffer, 0, buffer.length)) > 0) {
                os.write(buffer, 0, len);
                recordFile.uploadSize += len;
                // Goes through the 1% throttle, so not every chunk reaches the database or
                // listener.
                reportProgress(recordFile.size, recordFile.uploadSize);

                // A pause breaks out mid-fragment; the response is not read and the method returns
                // false after setting the pause state.
                if (isPaused()) {
                    break;
                }
                sleepMillis(20);
                if ((bodySize -= len) == 0) {
                    break;
                } else if (bodySize < 0) {
                    Log.w(TAG, "body size error: " + bodySize);
                    changeState(STATE_ERROR, CODE_SERVER_ERROR);
                    break;
                }
            }
            os.flush();

            if (isPaused()) {
                changeState(STATE_PAUSE, CODE_NONE);
                return result;
            }

            if (DEBUG) {
                Log.v(TAG, "rep code: " + conn.getResponseCode()
                        + ", rep msg: " + conn.getResponseMessage());
            }

            is = conn.getInputStream();
            String rep = readStream(is);
            if (DEBUG) {
                Log.i(TAG, "upload fragment response: " + rep);
            }
            // parseFragmentResponse decides success; a false result sets the error state with the
            // server code.
            result = parseFragmentResponse(recordFile, rep);
            if (result) {
                return result;
            } else {
                changeState(STATE_ERROR, CODE_SERVER_ERROR);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "upload fragment err: " + recordFile.path);
            changeState(STATE_ERROR, CODE_SERVER_ERROR);
        } finally {
            IOUtil.closeAll(is, os);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * 上传完成之后，通知服务器，和资料一起上传
     */
    protected boolean completeUpload(RecordFile recordFile) {
        boolean result = false;
        if (fetchVideoId(recordFile)) {
            // uploadState 30 and the video id are saved in one write; doUpload then signals done.
            recordFile.uploadState = 30;
            recordFileDao.updateUploadStatus(recordFile, recordFile.uploadState, recordFile.uploadSize, recordFile.videoId);

            result = true;
        } else {
            changeState(STATE_ERROR, CODE_SERVER_ERROR);
        }
        return result;
    }

    /**
     * 向服务器获取videoId，并记到录制文件中
     */
    protected boolean fetchVideoId(RecordFile recordFile) {
        boolean result = false;
        String videoId = null;

        // One attempt with RETRY_COUNT of 1; an empty or null id counts as a failed attempt.
        for (int count = RETRY_COUNT; count > 0; count--) {
            videoId = requestVideoId(recordFile);
            if (!StringUtils.isEmpty(videoId)) {
                break;
            }
        }

        if (StringUtils.isEmpty(videoId)) {
            return result;
        } else {
            result = true;
            recordFile.videoId = videoId;
        }

        // With no task id the method returns true right after storing the id.
        if (StringUtils.isEmpty(recordFile.taskId)) {
            // upload task finished
            return result;
        }

        for (int count = RETRY_COUNT; count > 0; count--) {
        }

        return result;
    }

    /**
     * 通知服务器上传完成，并获取一个videoId，对于优盘文件一张照片也算是一个video
     */
    protected String requestVideoId(RecordFile recordFile) {
        String videoId = null;
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            // Metadata is posted to the fixed AppNetConfig.UPLOAD_URL, not to the record's own
            // uploadUrl used for the query and fragments.
            conn = openConnection(AppNetConfig.UPLOAD_URL, "application/octet-stream");
            UploadFileMeta meta = new UploadFileMeta(recordFile);
            // taskType "2" attaches an order-task extension and "3" an activity-task extension,
            // each carrying the task id; any other value sends the plain metadata.
            if (String.valueOf(2).equals(recordFile.taskType)) {
                meta.extType = 2;
                meta.extInfo = new OrderTask(recordFile.taskId);
            } else if (String.valueOf(3).equals(recordFile.taskType)) {
                meta.extType = 3;
                meta.extInfo = new ActivityTask(recordFile.taskId);
            }

            byte[] bytes = HttpApiHelper.toJsonBytes(meta);
            if (DEBUG) {
                Log.v(TAG, "post video meta data: " + new String(bytes));
            }
            os = conn.getOutputStream();
            // writeBytes flushes after writing, so the body is complete before the response is
            // requested.
            writeBytes(os, bytes);

            if (DEBUG) {
                Log.v(TAG, "rep code: " + conn.getResponseCode()
                        + ", rep msg: " + conn.getResponseMessage());
            }

            is = conn.getInputStream();
            String rep = readStream(is);
            if (DEBUG) {
                Log.i(TAG, "upload meta response: " + rep);
            }
            // An IOException skips this line and leaves videoId null, which fetchVideoId treats as
            // failure.
            videoId = ServiceHelper.parseVideoId(rep);

            if (DEBUG) {
                Log.d(TAG, "video server vid: " + videoId);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "upload meta err: " + recordFile.path);
        } finally {
            IOUtil.closeAll(is, os);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return videoId;
    }

    /**
     * The listener is told before the field changes; error states are not stored, so the database
     * keeps the last non-error state while other record fields may already be updated.
     */
    protected void changeState(String state, int errorCode) {
        // The callback reads recordFile.path, so a listener requires a non-null recordFile.
        if (listener != null) {
            listener.onStateChanged2(this, recordFile.path, recordFile.videoId, state, errorCode);
        }
        this.taskState = state;

        // 如果是错误状态就不存入数据库
        if(isStateError(state)){
            return;
        }

        if (recordFileDao != null && recordFile != null) {
            recordFileDao.updateTaskState(recordFile, state);
        }
    }

    /**
     * 报告新的上传进度
     * @param totalSize - 总字节数
     * @param completedSize - 已上传字节数
     */
    protected void reportProgress(int totalSize, int completedSize) {
        updateProgress(totalSize, completedSize, false);
    }

    protected void updateProgress(int totalSize, int completedSize, boolean force) {
        // Reports when forced or when progress grew by more than totalSize/100 bytes; e.g. total
        // 10,000,000 gives threshold 100,000, so from lastProgress 0 the seventh 16 KiB chunk
        // (114,688) reports and the sixth (98,304) does not.
        if ((force) || (completedSize - lastProgress > totalSize / 100)) {//进度精确到1%
            lastProgress = completedSize;
            if(recordFileDao != null && recordFile != null){
                recordFileDao.updateUploadProgress(recordFile, completedSize);
            }

            if (listener != null) {
                listener.onProgress(this, recordFile.path, totalSize, completedSize);
            }
        }
    }

    private boolean parseFragmentResponse(RecordFile recordFile, String response) {
        if (DEBUG) {
            Log.i(TAG, "upload frag response: " + response);
        }
        boolean result = false;

        try {
            // The response must be a JSON object; ok == 1 with a data object counts as success and
            // stores its id as the video id.
            JSONObject obj = new JSONObject(response);
            int ok = obj.optInt("ok");
            if (ok == 1) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    String videoId = data.optString("id");
                    if (videoId != null) {
                        result = true;
                        recordFile.videoId = videoId;
                    }
                }
            } else {
                String reason = obj.optString("reason");
                // 服务器返回这几个错误码时也当作该片段已处理
                if ("1007".equals(reason)
                        || "1011".equals(reason)
                        || "1005".equals(reason)
                        || "1002".equals(reason)) {
                    result = true;
                }
            }
        } catch (JSONException e) {
            // A response that is not valid JSON leaves result false, which becomes a server error
            // in uploadFragment.
            e.printStackTrace();
        }

        return result;
    }

    //*************************
    // Utils
    //*************************
    protected static final void sleepMillis(int millis) {
        try {
            // The interrupt flag is restored so callers can still see it; the sleep itself ends
            // early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Content-Type is added only when given; requestVideoId uses this form for the metadata post.
     */
    protected static final HttpURLConnection openConnection(String url, String contentType) throws IOException {
        Map<String, String> headers = new HashMap<String, String>(1);
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
        return openConnection(url, headers);
    }

    protected static final HttpURLConnection openConnection(String url, Map<String, String> headers)
            throws IOException {
        return openConnection(url, headers, "POST");
    }

    protected static final HttpURLConnection openConnection(String url, Map<String, String> headers, String method) throws IOException {
        // Every connection in this class goes through here with a 15000 ms timeout.
        return WebUtils.getConnection(url, method, headers, 15000);
    }

    protected static final void writeString(OutputStream os, String s) throws IOException {
        // getBytes with no argument uses the platform default charset.
        writeBytes(os, s.getBytes());
    }

    protected static final void writeBytes(OutputStream os, byte[] buf) throws IOException {
        os.write(buf);
        os.flush();
    }

    protected static final String readStream(InputStream is) throws IOException {
        // Reads one byte at a time until end of stream, appending each byte as a char.
        StringBuffer sb = new StringBuffer();
        int c;
        while(true) {
            c = is.read();
            if(c == -1) {
                break;
            }
            sb.append((char)c);
        }
        return sb.toString();
    }

    private static final String computeFragmentMd5(RandomAccessFile file, int length) throws Exception {
        // Reads length bytes from the current position and returns the first 16 characters of
        // their MD5 string.
        byte[] buffer = new byte[length];
        file.read(buffer, 0, length);
        return MD5Util.getMD5String(buffer).substring(0, 16);
    }

    public static final boolean isStateNew(String state) {
        return STATE_NEW.equals(state);
    }

    public static final boolean isStateUpload(String state) {
        return STATE_UPLOAD.equals(state);
    }

    /**
     * 判断传入的状态是不是"新的"或者"正在上传"
     * @param state - "new"或者"upload"
     */
    public static final boolean isStateActive(String state) {
        // True for either state in which the task has not yet paused, failed or finished.
        return STATE_NEW.equals(state) || STATE_UPLOAD.equals(state);
    }

    public static final boolean isStateDone(String state) {
        return STATE_DONE.equals(state);
    }

    public static final boolean isStateError(String state) {
        return STATE_ERROR.equals(state);
    }

    public static final boolean isStatePause(String state) {
        return STATE_PAUSE.equals(state);
    }
}
