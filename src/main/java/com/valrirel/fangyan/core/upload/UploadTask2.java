/*
 * Uploads a recorded video and its thumbnail to Qiniu storage, then metadata, reporting each stage
 * through notifyStatus. doUpload drives the steps: optional init, a server-time fetch that becomes
 * the token deadline, and a bucket-name fetch. Then, per file, it requests a token whose policy
 * carries scope and deadline and runs an UploadManager put; the put's completion handler fills a
 * two-flag array that the calling thread blocks on. Static configuration and JSON policy objects
 * are built once when the class loads and shared by every instance. The task is also the library's
 * cancellation signal, so pausing or losing the allowed network stops a transfer in progress.
 */
package com.valrirel.fangyan.core.upload;

import android.content.Context;

import com.weldevel.base.utils.FileUtil;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFileDao;
import com.valrirel.fangyan.core.util.CommonUtil;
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

public class UploadTask2 extends UploadTask implements UpCancellationSignal
{
  private static final String TAG = "UploadTask2";
  private static Configuration uploadConfig;
  private static JSONObject uploadParams;
  private static JSONObject putPolicy;

  static
  {
    initConfig();
  }

  public UploadTask2(Context context, RecordFileDao dao, RecordFile bean,
      UploadListener listener)
  {
    super(context, dao, bean, listener);
  }

  /**
   * Polled by the upload library through UploadOptions; returns true when paused or when the
   * current network is not allowed for mNetMode.
   */
  @Override
  public boolean isCancelled()
  {
    return isPause() || !HttpTools.isAllowedNetwork(mContext, mNetMode);
  }

  @Override
  protected void doUpload()
  {
    // Pause is checked before each stage, so a paused task reports "pause" instead of starting the
    // next network step.
    if (isPause())
    {
      notifyStatus("pause", 0);
      return;
    }

    RecordFile bean = mBean;
    if (!bean.isInit())
    {
      if (!init(bean))
      {
        return;
      }
    }

    if (isPause())
    {
      notifyStatus("pause", 0);
      return;
    }

    notifyStatus("upload", 0);

    // Server time and bucket names are fetched only when the video or thumbnail is still pending.
    // When both are done, bucketNames stays null; the short-circuit checks below then never index
    // the array.
    String[] bucketNames = null;
    long deadline = -1;
    if (!bean.isFileUploadFinish() || !bean.isThumbUploadFinish())
    {
      deadline = fetchServerTime();
      if (deadline <= 0)
      {
        return;
      }
      // The token deadline is the server's time plus 3600; a non-positive server time has already
      // produced an error status inside fetchServerTime.
      deadline += 3600;
      bucketNames = fetchBucketNames();
      if (bucketNames == null)
      {
        return;
      }
    }

    // Index 0 holds the video bucket and index 1 the picture bucket, in the order built by
    // parseBucketNames.
    if (!bean.isFileUploadFinish() && !uploadVideo(bean, deadline, bucketNames[0]))
    {
      return;
    }

    if (isPause())
    {
      notifyStatus("pause", 0);
      return;
    }

    if (!bean.isThumbUploadFinish() && !uploadThumb(bean, deadline, bucketNames[1]))
    {
      return;
    }

    if (isPause())
    {
      notifyStatus("pause", 0);
      return;
    }

    // "done" is reported once metadata is uploaded, by this call or an earlier one.
    if (bean.isMetaUploadFinish() || uploadMetadata(bean))
    {
      notifyStatus("done", 0);
      return;
    }
  }

  /**
   * Returns the server time parsed from a GET response, or -1 after reporting ("error", 2) on a
   * non-positive value or an I/O failure. The stream and connection are closed in the finally
   * block either way.
   */
  private final long fetchServerTime()
  {
    InputStream is = null;
    HttpURLConnection conn = null;
    try
    {
      conn = getConnections(AppNetConfig.URL_SERVER_TIME, null, "GET");
      Log.v(TAG,
          "rep code: " + conn.getResponseCode() + ", rep msg: " + conn.getResponseMessage());
      is = conn.getInputStream();
      String data = read(is);
      Log.i(TAG, "get server response: " + data);
      long deadline = parseServerTime(data);
      if (deadline <= 0)
      {
        Log.w(TAG, "invalid server time response: " + data);
        notifyStatus("error", 2);
        return -1;
      }
      return deadline;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      notifyStatus("error", 2);
      return -1;
    }
    finally
    {
      CommonUtil.closeQuietly(is);
      if (conn != null)
      {
        conn.disconnect();
      }
    }
  }

  /**
   * Returns {videobucket, picbucket} only when both are non-empty; otherwise it reports ("error",
   * 2) and returns null.
   */
  private String[] fetchBucketNames()
  {
    InputStream is = null;
    HttpURLConnection conn = null;
    try
    {
      conn = getConnection(AppNetConfig.URL_QINIU_BUCKET, "application/octet-stream");
      Log.v(TAG,
          "rep code: " + conn.getResponseCode() + ", rep msg: " + conn.getResponseMessage());
      is = conn.getInputStream();
      String data = read(is);
      Log.i(TAG, "get bucket name response: " + data);
      String[] buckets = parseBucketNames(data);
      if (buckets == null || buckets.length < 2)
      {
        Log.w(TAG, "invalid access token response: " + data);
        notifyStatus("error", 2);
        return null;
      }
      Log.d(TAG, "bucket name: " + buckets[0] + " " + buckets[1]);
      return buckets;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      Log.w(TAG, "get bucket name err");
      notifyStatus("error", 2);
      return null;
    }
    finally
    {
      CommonUtil.closeQuietly(is);
      if (conn != null)
      {
        conn.disconnect();
      }
    }
  }

  /**
   * Posts the JSON from buildUploadParams and returns the token from the response. It returns null
   * after reporting ("error", 2) when parsing yields no token or I/O fails.
   */
  private String requestUploadToken(RecordFile bean, boolean video, long deadline,
      String bucketName)
  {
    InputStream is = null;
    OutputStream os = null;
    HttpURLConnection conn = null;
    try
    {
      JSONObject uploadData = buildUploadParams(bean, video, deadline, bucketName);
      String objectAsJsonString = uploadData.toString();
      Log.v(TAG, "get access token data: " + objectAsJsonString);
      conn = getConnection(AppNetConfig.URL_QINIU_ACCESS_TOKEN, "application/octet-stream");
      os = conn.getOutputStream();
      write(os, objectAsJsonString);
      Log.v(TAG,
          "rep code: " + conn.getResponseCode() + ", rep msg: " + conn.getResponseMessage());
      is = conn.getInputStream();
      String data = read(is);
      Log.i(TAG, "get access token response received");
      String token = parseUploadToken(data);
      if (token == null)
      {
        Log.w(TAG, "invalid access token response: " + data);
        notifyStatus("error", 2);
        return null;
      }
      Log.d(TAG, "access token received");
      return token;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      Log.w(TAG, "get access token err: " + bean.path);
      notifyStatus("error", 2);
      return null;
    }
    finally
    {
      CommonUtil.closeQuietly(is);
      CommonUtil.closeQuietly(os);
      if (conn != null)
      {
        conn.disconnect();
      }
    }
  }

  /**
   * Writes scope and deadline into the static putPolicy, which is nested inside the static
   * uploadParams, and returns that same shared object, so each call overwrites the previous
   * values. Scope is bucket:checkStr plus ".mp4" or ".jpg"; bucket "v" with checkStr "abc" gives
   * "v:abc.mp4".
   */
  private JSONObject buildUploadParams(RecordFile bean, boolean video, long deadline,
      String bucketName)
  {

    try
    {
      putPolicy.put("scope", bucketName + ":" + bean.checkStr + (video ? ".mp4" : ".jpg"));
      putPolicy.put("deadline", deadline);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return uploadParams;
  }

  private boolean uploadVideo(RecordFile bean, long deadline, String bucketName)
  {
    String token = requestUploadToken(bean, true, deadline, bucketName);
    if (token == null || token.length() == 0)
    {
      return false;
    }

    // The object key is checkStr plus ".mp4", matching the token scope and the prefix that
    // isValidKey checks in both handlers.
    UploadManager uploadManager = new UploadManager(uploadConfig);
    boolean[] lock = new boolean[2];
    lock[0] = false;
    uploadManager.put(bean.path, bean.checkStr + ".mp4", token, new UploadCompletionHandler(
        bean, lock), new UploadOptions(null, null, true, new UploadProgressHandler(bean),
        UploadTask2.this));

    Log.v(TAG, "lock for mp4: " + bean.path);
    // Blocks this thread until the completion handler sets lock[1]; lock[0] then tells whether the
    // put succeeded.
    waitForCompletion(lock);
    Log.v(TAG, "lock end for mp4: " + bean.path);

    if (!lock[0])
    {
      return false;
    }
    // Persists state 11 and the current uploadSize through the DAO before returning success.
    bean.uploadState = 11;
    mDao.updateUploadStatus(bean, bean.uploadState, bean.uploadSize, null);
    return true;
  }

  private boolean uploadThumb(RecordFile bean, long deadline, String bucketName)
  {
    String token = requestUploadToken(bean, false, deadline, bucketName);
    if (token == null || token.length() == 0)
    {
      return false;
    }

    UploadManager uploadManager = new UploadManager(uploadConfig);
    boolean[] lock = new boolean[2];
    lock[0] = false;
    // The token has already been requested at this point, and a null thumbnail returns true
    // without storing state 20.
    if (bean.thumb == null)
    {
      Log.w(TAG, "null thumb for record file: " + bean);
      return true;
    }

    uploadManager.put(bean.thumb, bean.checkStr + ".jpg", token,
        new UploadCompletionHandler(bean, lock), new UploadOptions(null, null, true,
            new UploadProgressHandler(bean), UploadTask2.this));

    Log.v(TAG, "lock for jpg: " + bean.path);
    waitForCompletion(lock);
    Log.v(TAG, "lock end for jpg: " + bean.path);

    if (!lock[0])
    {
      return false;
    }
    bean.uploadState = 20;
    mDao.updateUploadStatus(bean, bean.uploadState, bean.uploadSize, null);
    return true;
  }

  /**
   * Returns sostime from the parsed response, or -1 when parsing yields nothing; fetchServerTime
   * widens the int to long.
   */
  private final int parseServerTime(String response)
  {
    GetServerTimeData data = new GetServerTimeParser().parse_2(response);
    if (data == null)
    {
      return -1;
    }
    return data.sostime;
  }

  private final String[] parseBucketNames(String response)
  {
    GetQiniuBucketData data = new GetQiniuBucketParser().parse_2(response);
    if (data == null || data.videobucket == null || data.videobucket.length() == 0
        || data.picbucket == null || data.picbucket.length() == 0)
    {
      return null;
    }
    return new String[] { data.videobucket, data.picbucket };
  }

  private final String parseUploadToken(String response)
  {
    GetQiniuAccessTokenData data = new GetQiniuAccessTokenParser().parse_2(response);
    if (data == null || data.uploadToken.length() == 0)
    {
      return null;
    }
    return data.uploadToken;
  }

  /**
   * Runs once from the static initializer. The recorder directory sits under the app root. If
   * FileRecorder construction throws, recorder stays null and is still passed to the builder. The
   * key generator returns the object key unchanged, so the recorder's entry is keyed by the object
   * key itself.
   */
  private static final void initConfig()
  {
    // it is for save progress
    String recorderFileName = AppFileConfig.getRootPath() + File.separator + "qiniu-recorder";
    FileUtil.createDir(recorderFileName);
    FileRecorder recorder = null;
    try
    {
      recorder = new FileRecorder(recorderFileName);
    }
    catch (IOException e1)
    {
      e1.printStackTrace();
    }

    KeyGenerator key = new KeyGenerator()
    {

      @Override
      public String gen(String key, File file)
      {
        Log.d(TAG, "get key for saving progress: key=" + key + " file=" + file);
        return key;
      }

    };

    uploadConfig = new Configuration.Builder().a(256 * 1024)
        .b(512 * 1024).c(15).d(15)
        .recorder(recorder, key).e(3).build();

    // putPolicy is nested inside uploadParams once here. Later edits to putPolicy show up in
    // uploadParams because both refer to the same object.
    uploadParams = new JSONObject();
    putPolicy = new JSONObject();
    try
    {
      putPolicy.put("insertOnly", 1);
      uploadParams.put("putPolicy", putPolicy);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Converts the library's fractional progress to bytes for video keys only; thumbnail keys pass
   * the prefix check but change nothing.
   */
  final class UploadProgressHandler implements UpProgressHandler
  {

    private RecordFile file;

    UploadProgressHandler(RecordFile file)
    {
      this.file = file;
    }

    @Override
    public void progress(String key, double percent)
    {
      if (!isValidKey(key, file.checkStr))
      {
        return;
      }

      if (key.endsWith(".mp4"))
      {
        // Truncates size times percent, so size 1000 at 0.4567 gives 456. The last argument is
        // true only when the truncated value equals size.
        int uploadSize = (int)(file.size * percent);
        mBean.uploadSize = uploadSize;
        notifyProgress(file.size, uploadSize, file.size == uploadSize);
      }
      else if (key.endsWith(".jpg"))
      {

      }
    }

  }

  /**
   * Turns the library's result into doneFlag[0] plus a status notification, then releases the
   * waiting thread.
   */
  final class UploadCompletionHandler implements UpCompletionHandler
  {

    private RecordFile file;
    private boolean[] doneFlag;

    UploadCompletionHandler(RecordFile bean, boolean[] lock)
    {
      file = bean;
      doneFlag = lock;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response)
    {
      Log.v(TAG, "complete: key=" + key + " info=" + info + " obj=" + response);
      if (isValidKey(key, file.checkStr))
      {
        handleResult(info);
      }
    }

    private void handleResult(ResponseInfo info)
    {
      try
      {
        if (info == null)
        {
          notifyStatus("error", 2);
          doneFlag[0] = false;
        }
        else if (info.c())
        {
          // This is the only branch that sets doneFlag[0] true; it also copies checkStr into
          // videoId.
          file.videoId = file.checkStr;
          doneFlag[0] = true;
        }
        else if (info.b())
        {
          // cancelled
          notifyStatus("pause", 0);
          doneFlag[0] = false;
        }
        // invalid file
        else if (info.a == -3)
        {
          Log.e(TAG, "invalid file: " + file.path);
          notifyStatus("error", 1);
          doneFlag[0] = false;
        }
        // invalid token
        else if (info.a == -5)
        {
          Log.e(TAG, "invalid qiniu access token: " + file.path);
          notifyStatus("error", 2);
          doneFlag[0] = false;
        }
        else
        {
          Log.e(TAG, "unknown error: statusCode=" + info.a + " file=" + file.path);
          notifyStatus("error", 2);
          doneFlag[0] = false;
        }
      }
      finally
      {
        // Set in finally so the waiter is released even if a notification throws; without it
        // waitForCompletion would block forever.
        doneFlag[1] = true;
        notifyWaiters(doneFlag);
      }
    }

  }

  /**
   * Waits once on the monitor with no condition, so a notify sent before this call is missed;
   * waitForCompletion avoids this by looping on a flag.
   */
  static final void waitOn(Object lock)
  {
    synchronized (lock)
    {
      try
      {
        lock.wait();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Checks lock[1] under the same monitor the handler notifies on. A notification that arrives
   * before the wait starts is therefore not lost, and spurious wakeups loop back. On interruption
   * it returns early, and callers read whatever lock[0] holds at that moment.
   */
  private static void waitForCompletion(boolean[] lock)
  {
    synchronized (lock)
    {
      try
      {
        while (!lock[1])
        {
          lock.wait();
        }
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  static final void notifyWaiters(Object lock)
  {
    synchronized (lock)
    {
      lock.notifyAll();
    }
  }

  /**
   * A prefix match on checkStr, so both "<checkStr>.mp4" and "<checkStr>.jpg" keys pass; null keys
   * fail.
   */
  static final boolean isValidKey(String key, String validkey)
  {
    boolean valid = key != null && key.startsWith(validkey);
    if (!valid)
    {
      Log.v(TAG, "invalid upload key: " + key);
    }
    return valid;
  }

}
