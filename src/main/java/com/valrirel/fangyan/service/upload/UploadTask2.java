/*
 * Runs one recording's upload as a blocking sequence: it prepares the record file if needed, reads
 * the server clock and bucket names from the app server, gets a per-file upload token, sends the
 * video and then the thumbnail to qiniu through one static UploadManager, and finally calls
 * completeUpload. Each qiniu put is asynchronous, so the calling thread waits on a two-slot
 * boolean array until the completion handler records the outcome in slot 0 and sets slot 1. State
 * and progress are reported through the inherited changeState and updateProgress. Any stage the
 * record file already reports as finished is skipped.
 */
package com.valrirel.fangyan.service.upload;

import android.content.Context;

import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFileDao;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.http.data.GetQiniuAccessTokenData;
import com.valrirel.fangyan.http.data.GetQiniuAccessTokenParser;
import com.valrirel.fangyan.http.data.GetQiniuBucketData;
import com.valrirel.fangyan.http.data.GetQiniuBucketParser;
import com.valrirel.fangyan.http.data.GetServerTimeData;
import com.valrirel.fangyan.http.data.GetServerTimeParser;
import com.valrirel.fangyan.setting.AppFileConfig;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpCancellationSignal so the task itself can be passed in UploadOptions, letting the
 * SDK call isCancelled while a put runs.
 */
public class UploadTask2 extends UploadTask implements UpCancellationSignal {
    private static final String TAG = "UploadTask2";

    private static final String SCOPE_KEY = "scope";
    private static final String DEADLINE_KEY = "deadline";
    private static final String PUT_POLICY_KEY = "putPolicy";
    private static final String insertOnlyKey = "insertOnly";

    /**
     * Added to the server time to form the token deadline; a server time of 1000000 gives a
     * deadline of 1003600.
     */
    private static final int TOKEN_TTL_SECONDS = 60 * 60;

    /**
     * Request body for the qiniu upload token: {"putPolicy": policyParams}.
     */
    private static JSONObject uploadPolicy;
    /**
     * Nested inside uploadPolicy under putPolicy and rewritten by buildPutPolicy on each token
     * request, so every task in the process shares both objects.
     */
    private static JSONObject policyParams;

    /**
     * Built once by the static initializer and used by every task; its file recorder lets a
     * chunked upload resume from saved progress.
     */
    protected static UploadManager uploadManager;

    static {
        initUploadManager();
    }

    public UploadTask2(Context context, RecordFileDao dao, RecordFile req, UploadListener callback) {
        super(context, dao, req, callback);
    }

    @Override
    public boolean isCancelled() {
        // Returns true when the task is paused or the current network is not allowed for its
        // network mode, which makes the SDK stop the running put.
        return isPaused() || !HttpTools.isNetAllowed(context, networkMode);
    }

    @Override
    protected void doUpload() {
        // Pause is checked again between stages, so a pause takes effect before the next network
        // step starts.
        if (isPaused()) {
            changeState("pause", CODE_NONE);
            return;
        }

        final RecordFile recordFile = this.recordFile;
        // The record-file handler runs only for a file that is not yet initialized; a false result
        // means local preparation failed.
        if (!recordFile.isInit() && !runRecordFileHandler(recordFile)) {
            // failed to init record file
            changeState("error", CODE_LOCAL_ERROR);
            return;
        }

        if (isPaused()) {
            changeState("pause", CODE_NONE);
            return;
        }

        //======================= mp4 and jpg upload ==========================
        changeState("upload", CODE_NONE);
        long tokenDeadline = -1;
        String[] bucketNames = null;
        // Server time and bucket names are needed only while a put remains. When both are
        // finished, bucketNames stays null, and the short-circuit conditions below keep it from
        // being indexed.
        if (!recordFile.isFileUploadFinish() || !recordFile.isThumbUploadFinish()) {
            tokenDeadline = fetchServerTime();
            if (tokenDeadline <= 0) {
                changeState("error", CODE_SERVER_ERROR);
                return;
            } else {
                tokenDeadline += TOKEN_TTL_SECONDS;
                bucketNames = fetchBucketNames();
                if (bucketNames == null) {
                    changeState("error", CODE_SERVER_ERROR);
                    return;
                }
            }
        }

        // The video goes to bucket 0 (videobucket) before the thumbnail goes to bucket 1
        // (picbucket). A failed upload has already set its own state, so this method only falls
        // through.
        if (recordFile.isFileUploadFinish() || uploadVideo(recordFile, tokenDeadline, bucketNames[0])) {
            if (isPaused()) {
                changeState("pause", CODE_NONE);
                return;
            }
            if (recordFile.isThumbUploadFinish() || uploadThumb(recordFile, tokenDeadline, bucketNames[1])) {
                if (isPaused()) {
                    changeState("pause", CODE_NONE);
                    return;
                }
                // Tell server about completed upload
                if (!recordFile.isMetaUploadFinish()) {
                    // Only a successful completeUpload moves the task to done here; on failure
                    // this method sets no state itself.
                    boolean success = completeUpload(recordFile);
                    if (success) {
                        changeState("done", CODE_NONE);
                    }
                } else {
                    changeState("done", CODE_NONE);
                }
            }
        }
    }

    /**
     * @return server time, or -1 on failure
     */
    protected final long fetchServerTime() {
        // Sends a GET to the server-time URL and parses the reply. An IOException is logged and
        // mapped to -1, so callers only need to check for a non-positive value. The int result
        // widens to long for the deadline arithmetic.
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            conn = openConnection(AppNetConfig.URL_SERVER_TIME, null, "GET");
            Log.v(TAG, "rep code: " + conn.getResponseCode() +
                    ", rep msg: " + conn.getResponseMessage());
            input = conn.getInputStream();
            String rep = readStream(input);
            Log.i(TAG, "get server response: " + rep);
            int serverTime = parseServerTime(rep);
            // check result
            if (serverTime <= 0) {
                Log.w(TAG, "invalid server time response: " + rep);
                return -1;
            }
            return serverTime;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeAll(input);
            if (conn != null)
                conn.disconnect();
        }
        return -1;
    }

    /**
     * Returns the video, picture and log bucket names in that order, or null when the request
     * fails or fewer than two names come back.
     */
    protected String[] fetchBucketNames() {
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            conn = openConnection(AppNetConfig.URL_QINIU_BUCKET, "application/octet-stream");
            Log.v(TAG, "rep code: " + conn.getResponseCode() +
                    ", rep msg: " + conn.getResponseMessage());
            input = conn.getInputStream();
            String rep = readStream(input);
            Log.i(TAG, "get bucket name response: " + rep);
            final String[] bucketNames = parseBucketNames(rep);
            // check result
            if (bucketNames == null || bucketNames.length < 2) {
                Log.w(TAG, "invalid access token response: " + rep);
                return null;
            }
            // Index 2 is safe because parseBucketNames always builds a three-element array.
            Log.d(TAG, "bucket name: " + bucketNames[0] + " " + bucketNames[1] + " " + bucketNames[2]);
            return bucketNames;
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "get bucket name err");
        } finally {
            IOUtil.closeAll(input);
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    private String buildUploadToken(RecordFile req, boolean mp4, long deadline, String bucketName) {
        // The object name is the check string plus the extension, so checkStr "abc" with mp4 gives
        // "abc.mp4". It matches the key used in uploadVideo and uploadThumb.
        final String name = req.checkStr + (mp4 ? ".mp4" : ".jpg");
        return fetchUploadToken(name, deadline, bucketName);
    }

    /**
     * Fetches qiniu upload token from the app server.
     */
    protected String fetchUploadToken(String fileName, long tokenDeadline, String bucketName) {
        // POSTs the put policy as the request body and returns the parsed token. It returns null
        // on an IOException or on a reply without a non-empty token.
        HttpURLConnection conn = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            String body = buildPutPolicy(fileName, tokenDeadline, bucketName).toString();
            Log.v(TAG, "get access token data: " + body);
            conn = openConnection(AppNetConfig.URL_QINIU_ACCESS_TOKEN, null, "POST");
            // The body must be written before getResponseCode, because reading the response
            // completes the request.
            output = conn.getOutputStream();
            writeString(output, body);
            Log.v(TAG, "rep code: " + conn.getResponseCode() +
                    ", rep msg: " + conn.getResponseMessage());
            input = conn.getInputStream();
            String rep = readStream(input);
            Log.i(TAG, "get access token response received");
            String token = parseUploadToken(rep);
            // check result
            if (token == null) {
                Log.w(TAG, "invalid access token response: " + rep);
                return null;
            }
            Log.d(TAG, "access token received");
            return token;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeAll(input, output);
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    protected JSONObject buildPutPolicy(String fileName, long tokenDeadline, String bucketName) {
        // Writes into the shared policyParams and returns the shared uploadPolicy, so the result
        // holds this call's values only until the next call. Bucket "b" and file "abc.jpg" give
        // scope "b:abc.jpg".
        try {
            policyParams.put(SCOPE_KEY, bucketName + ":" + fileName);
            policyParams.put(DEADLINE_KEY, tokenDeadline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uploadPolicy;
    }

    /**
     * Uploads thumbnail to qiniu server.
     * Blocks the thread to call.
     *
     * @return whether the thumbnail upload succeeded
     */
    private boolean uploadThumb(final RecordFile req, long tokenDeadline, String bucketName) {
        // The token is requested before the null-thumbnail check, so a missing thumbnail still
        // costs one token request and then returns true without recording state 20.
        final String key = req.checkStr + ".jpg";
        String token = buildUploadToken(req, false, tokenDeadline, bucketName);
        if (token == null || token.length() == 0) {
            changeState("error", CODE_SERVER_ERROR);
            return false;
        }
        final UploadManager manager = uploadManager;

        // Slot 0 holds the success result and slot 1 marks that the completion handler has run;
        // waitOn loops until slot 1 is set.
        boolean[] lock = new boolean[]{Boolean.FALSE, Boolean.FALSE};
        if (req.thumb == null) {
            Log.w(TAG, "null thumb for record file: " + req);
            return true;
        }
        // Passing this as the cancellation signal lets a pause or network change stop the put. The
        // completion handler then reports it as cancelled.
        manager.put(req.thumb, key, token, new UploadCompletionHandler(req, lock),
                new UploadOptions(null, null, true, new UploadProgressHandler(req), this));
        Log.v(TAG, "lock for jpg: " + req.path);
        waitOn(lock);
        Log.v(TAG, "lock end for jpg: " + req.path);
        // On success, uploadState 20 is set in memory and persisted with the current uploadSize,
        // so a later run skips the thumbnail.
        if (lock[0]) {
            req.uploadState = 20;
            recordFileDao.updateUploadStatus(req, 20, req.uploadSize, null);
            return true;
        }
        return false;
    }

    /**
     * Uploads video to qiniu server.
     * Blocks the thread to call.
     *
     * @return whether the video upload succeeded
     */
    private boolean uploadVideo(final RecordFile req, long tokenDeadline, String bucketName) {
        // Mirrors uploadThumb for the video file at req.path, recording uploadState 11 on success.
        // Progress events for this key drive updateProgress.
        final String key = req.checkStr + ".mp4";
        String token = buildUploadToken(req, true, tokenDeadline, bucketName);
        if (token == null || token.length() == 0) {
            changeState("error", CODE_SERVER_ERROR);
            return false;
        }
        final UploadManager manager = uploadManager;
        boolean[] lock = new boolean[]{Boolean.FALSE, Boolean.FALSE};

        manager.put(req.path, key, token, new UploadCompletionHandler(req, lock),
                new UploadOptions(null, null, true, new UploadProgressHandler(req), this));
        Log.v(TAG, "lock for mp4: " + req.path);
        waitOn(lock);
        Log.v(TAG, "lock end for mp4: " + req.path);
        if (lock[0]) {
            req.uploadState = 11;
            recordFileDao.updateUploadStatus(req, 11, req.uploadSize, null);
            return true;
        }
        return false;
    }

    private final int parseServerTime(String rep) {
        GetServerTimeData data = new GetServerTimeParser().parse(rep);
        // A parse failure maps to -1, which fetchServerTime treats the same as a non-positive
        // time.
        return data == null ? -1 : data.sostime;
    }

    private final String[] parseBucketNames(String rep) {
        GetQiniuBucketData data = new GetQiniuBucketParser().parse(rep);
        if (data == null)
            return null;
        return new String[]{data.videobucket, data.picbucket, data.logbucket};
    }

    private final String parseUploadToken(String rep) {
        GetQiniuAccessTokenData data = new GetQiniuAccessTokenParser().parse(rep);
        // Requires a non-empty uploadToken; an empty token is treated the same as no reply.
        if (data != null && data.uploadToken.length() != 0)
            return data.uploadToken;
        return null;
    }

    private static final void initUploadManager() {
        // The cache directory is created first because FileRecorder keeps its progress files
        // there.
        final String qiniuCacheDir = AppFileConfig.getQiniuDir();
        FileUtil.createDir(qiniuCacheDir);

        FileRecorder fileRecorder = null;
        try {
            // If the recorder cannot be created, null is passed to the configuration below.
            fileRecorder = new FileRecorder(qiniuCacheDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                Log.d(TAG, "get key for saving progress: key=" + key + " file=" + file);
                return key;
            }
        };

        // Uploads split into 256 KiB chunks once a file passes the 512 KiB threshold. Connect and
        // response timeouts are 15 each, and a failed request is retried up to 3 times.
        Configuration config = new Configuration.Builder()
                .chunkSize(1024 * 256)
                .putThreshhold(1024 * 512)
                .connectTimeout(15)
                .responseTimeout(15)
                .recorder(fileRecorder, keyGen)
                .retryMax(3)
                .build();
        uploadManager = new UploadManager(config);

        // Builds {"putPolicy": {"insertOnly": 1}}. buildPutPolicy later adds scope and deadline to
        // the inner object.
        uploadPolicy = new JSONObject();
        policyParams = new JSONObject();
        try {
            policyParams.put(insertOnlyKey, 1);
            uploadPolicy.put(PUT_POLICY_KEY, policyParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The while loop guards against spurious wakeups. An interrupt ends the wait early with slot 0
     * usually still false, so the caller treats it as a failed upload.
     */
    static final void waitOn(boolean[] lock) {
        synchronized (lock) {
            try {
                while (!lock[1]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    static final void notifyWaiters(boolean[] lock) {
        synchronized (lock) {
            // The flag is set while holding the monitor, so the waiter sees it when it wakes.
            lock[1] = true;
            lock.notifyAll();
        }
    }

    static final boolean keyHasPrefix(String key, String prefix) {
        // A null key or a key from another recording is rejected, so the callbacks act only on
        // this file's objects.
        if (key == null || !key.startsWith(prefix)) {
            Log.v(TAG, "invalid upload key: " + key);
            return false;
        }
        return true;
    }

    /**
     * Maps SDK percentages to byte counts for the video only; thumbnail progress is ignored.
     */
    final class UploadProgressHandler implements UpProgressHandler {
        private RecordFile file;

        UploadProgressHandler(RecordFile file) {
            this.file = file;
        }

        @Override
        public void progress(String key, double percent) {
            if (keyHasPrefix(key, file.checkStr)) {
                if (key.endsWith(".mp4")) {
                    // The byte count is truncated to int: size 1000 at 0.5 gives 500. The last
                    // flag becomes true only when percent reaches 1.0.
                    final int uploaded = (int) (file.size * percent);
                    // Writes to the task's recordFile, which doUpload passes in as this handler's
                    // file.
                    recordFile.uploadSize = uploaded;
                    updateProgress(file.size, uploaded, file.size == uploaded);
                } else if (key.endsWith(".jpg")) {
                }
            }
        }
    }

    /**
     * Receives the SDK's completion callback and writes its result into the shared lock array.
     */
    final class UploadCompletionHandler implements UpCompletionHandler {
        private RecordFile file;
        private boolean[] completed;

        UploadCompletionHandler(RecordFile file, boolean[] completed) {
            this.file = file;
            this.completed = completed;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject obj) {
            Log.v(TAG, "complete: key=" + key + " info=" + info + " obj=" + obj);
            // A foreign key releases the waiter without setting slot 0, so the put counts as
            // failed and no state changes.
            if (!keyHasPrefix(key, file.checkStr)) {
                notifyWaiters(completed);
                return;
            }
            handleResult(info);
        }

        /**
         * Maps the response to a task state and to slot 0. Cancellation becomes pause, a bad local
         * file becomes CODE_LOCAL_ERROR, and every other failure becomes CODE_SERVER_ERROR.
         */
        private void handleResult(ResponseInfo info) {
            try {
                if (info == null) {
                    changeState("error", CODE_SERVER_ERROR);
                    completed[0] = false;
                } else if (info.isOK()) { // OK
                    // Set on success of either put, video or thumbnail.
                    file.videoId = file.checkStr;
                    completed[0] = true;
                } else if (info.isCancelled()) {
                    changeState("pause", CODE_NONE);
                    completed[0] = false;
                } else if (info.statusCode == ResponseInfo.InvalidFile) { // invalid local file
                    Log.e(TAG, "invalid file: " + file.path);
                    changeState("error", CODE_LOCAL_ERROR);
                    completed[0] = false;
                } else if (info.statusCode == ResponseInfo.InvalidToken) { // invalid access token
                    Log.e(TAG, "invalid qiniu access token: " + file.path);
                    changeState("error", CODE_SERVER_ERROR);
                    completed[0] = false;
                } else { // unexpected err or server err
                    Log.e(TAG, "unknown error: statusCode=" + info.statusCode + " file=" + file.path);
                    changeState("error", CODE_SERVER_ERROR);
                    completed[0] = false;
                }
            } finally {
                // Runs even if changeState throws, so waitOn is always released once the SDK
                // reports completion.
                notifyWaiters(completed);
            }
        }
    }
}
