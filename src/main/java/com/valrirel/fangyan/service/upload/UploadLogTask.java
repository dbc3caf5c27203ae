/*
 * Uploads log files to the third bucket on a pool thread, and only when AppNetConfig.useHttps is
 * set and Wi-Fi is connected. TYPE_DAILY sends, at most once per calendar day, each file in
 * Log.LOG_DIR not named for today. TYPE_MANUAL sends the check-net file under a timestamped key.
 * pendingFiles links each upload key to its local file, so LogCompleteListener can delete the file
 * and report the key to the server after a successful put.
 */
package com.valrirel.fangyan.service.upload;

import android.content.Context;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetWorkUtils;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.UploadLogApi;
import com.valrirel.fangyan.setting.AppFileConfig;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadLogTask extends UploadTask2 {

	public static final int TYPE_DAILY = 0;
	public static final int TYPE_MANUAL = 1;
	private final static String TAG4 = UploadLogTask.class.getSimpleName();
	/**
	 * Filled in uploadFile and read in the completion callback; a ConcurrentHashMap lets those run
	 * on different threads without locking.
	 */
	private Map<String, File> pendingFiles = new ConcurrentHashMap<String, File>();
	private int uploadType = -1;

	public UploadLogTask(Context context, int type) {
		super(context, null, null, null);
		uploadType = type;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void run() {
		ThreadPoolProxy.getInstance().submit(new Runnable() {

			@Override
			public void run() {
				do {
					if (!AppNetConfig.useHttps) {
						break;
					}

					// 不允许在2G/3G网络上传日志文件
					if (!NetWorkUtils.isWifiConnected(context)) {
						break;
					}

					// Any type other than TYPE_DAILY or TYPE_MANUAL does nothing.
					switch (uploadType) {
					case TYPE_DAILY:
						uploadDailyLogs();
						break;
					case TYPE_MANUAL:
						uploadTodayLog();
						break;
					}
				} while (false);
			}
		});
	}

	/**
	 * Today is stored only after uploadOldLogs returns without throwing, so a thrown error
	 * retries on the next run. Individual upload failures are asynchronous and do not throw.
	 */
	private void uploadDailyLogs() {
		SPUtils spUtils = new SPUtils("setting", context);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String today = formatter.format(new Date());
		// The empty default makes the first daily run on a device always upload.
		String lastDay = (String) spUtils.get("KEY_LAST_DAY", "");
		Log.v(TAG4, "upload logs last day : " + lastDay + "  today : " + today);
		if (!today.equals(lastDay)) {
			try {
				uploadOldLogs(today);
				spUtils.put("KEY_LAST_DAY", today);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void uploadOldLogs(String today) {
		File[] files = FileUtil.getFilesFromDir(Log.LOG_DIR);
		if (files == null) {
			return;
		}

		long serverTime = fetchServerTime();
		String[] bucketNames = fetchBucketNames();
		// Index 2 is read below, so fewer than three names aborts before any upload.
		if (bucketNames == null || bucketNames.length < 3) {
			return;
		}

		String devId = AppGlobalInfor.sUserAccount.hw_id;
		for (File file : files) {
			// Strips "Log-" and ".log" to leave the date part; a file named "Log-" + today +
			// ".log" is skipped, and names of any other shape never equal today, so they are sent.
			String lastDay = file.getName().replace("Log-", "")
					.replace(".log", "");
			if (!today.equals(lastDay)) {
				// The key keeps the extension: devId, then "_", then the file name without "Log-".
				uploadFile(file, devId + "_"
						+ file.getName().replace("Log-", ""), serverTime,
						bucketNames[2]);
			}
		}
	}

	private void uploadTodayLog() {
		File file = new File(AppFileConfig.getCheckNetFile());
		if (!file.exists()) {
			return;
		}

		long serverTime = fetchServerTime();
		String[] bucketNames = fetchBucketNames();
		if (bucketNames == null || bucketNames.length < 3) {
			return;
		}

		SimpleDateFormat formatter = new SimpleDateFormat("_yyyyMMdd_HHmmss");
		// hw_id plus local time to the second, so two manual uploads in the same second share a
		// key, and the later one replaces the earlier pendingFiles entry.
		String key = AppGlobalInfor.sUserAccount.hw_id + formatter.format(new Date()) + ".txt";

		uploadFile(file, key, serverTime, bucketNames[2]);
	}

	private boolean uploadFile(File file, String key, long serverTime,
			String bucket) {
		boolean result = true;
		Log.i(TAG4, "upload file:" + file + ", bucket:" + bucket);
		String upToken = fetchUploadToken(key, serverTime, bucket);
		if (upToken != null && upToken.length() != 0) {
			// Stored only once a token exists, so the map holds keys of started uploads only.
			pendingFiles.put(key, file);
			uploadManager.put(file.getAbsolutePath(), key,
					upToken, new LogCompleteListener(), new UploadOptions(null,
							null, true, null, this));
		} else {
			result = false;
		}

		return result;
	}

	class LogCompleteListener implements UpCompletionHandler {

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (info != null)
				Log.v(TAG4, "CompleteListener arg0:" + key + "  " + info.error
						+ " " + info.isOK() + "  " + response);
			else
				Log.v(TAG4, "CompleteListener arg0:" + key + "  " + info + "   "
						+ response);
			// Only success deletes the local file; a failed daily log stays in Log.LOG_DIR and is
			// sent again by a later day's run.
			if (info != null && info.isOK()) {
				final File file = pendingFiles.get(key);
				FileUtil.deleteFile(file.getAbsolutePath());
				// The key is reported with a listener that ignores the reply, so a failed report
				// is not retried.
				UploadLogApi.uploadLogFileInfo(new OnRequestListener() {
					
					@Override
					public void onResponse(String key, int kind, Object response, int flag, RequestParams params,
							Map<String, String> headers) {
						// do nothing
						
					}
				},context,key);
			}
		}
	}
}
