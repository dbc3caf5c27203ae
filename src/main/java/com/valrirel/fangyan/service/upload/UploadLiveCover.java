/*
 * Uploads one image file through the inherited uploadManager and reports the outcome to a Handler
 * as MSG_UPLOAD_DONE. run hands uploadFile to the shared thread pool. uploadFile fetches server
 * time, bucket names and a token via UploadTask2 methods, then starts a put into the second
 * bucket. A failure before the put sends a null result at once; otherwise CoverCompleteListener
 * later sends the key or null.
 */
package com.valrirel.fangyan.service.upload;

import android.content.Context;
import android.os.Handler;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class UploadLiveCover extends UploadTask2 {

	private static final String TAG3 = UploadLiveCover.class.getSimpleName();
	private final File file;
	private final Handler handler;
	/**
	 * -1 selects the result message without arg1; any other value is sent as arg1.
	 */
	private final int msgArg;
	public static final int MSG_UPLOAD_DONE = 0x100;

	public UploadLiveCover(Context context, String path, Handler handler) {
		this(context, path, handler, -1);
	}

	public UploadLiveCover(Context context, String path, Handler handler,
			int msgArg) {
		super(context, null, null, null);
		// A null path leaves file null, which uploadFile reports as a null result.
		file = path != null ? new File(path) : null;
		this.handler = handler;
		this.msgArg = msgArg;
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
				uploadFile();
			}
		});
	}

	public void uploadFile() {
		// do/while(false) acts as a breakable block: each break falls through to the null-result
		// message below, while a started upload returns early.
		do {
			if (file == null || !file.isFile()) {
				break;
			}

			long serverTime = fetchServerTime();
			String[] bucketNames = fetchBucketNames();
			// Index 1 is read below, so fewer than two names counts as failure.
			if (bucketNames == null || bucketNames.length < 2) {
				break;
			}

			if (uploadFile(file.getAbsolutePath(), file.getName(), serverTime,
					bucketNames[1])) {
				return;
			}

		} while (false);
		handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_DONE, null));
	}

	private boolean uploadFile(String path, String title, long serverTime,
			String bucketName) {
		boolean result = true;
		String upToken = fetchUploadToken(title, serverTime, bucketName);
		if (upToken != null && upToken.length() != 0) {
			// The task itself is the options' cancellation signal and isCancelled always returns
			// false, so this upload is not cancelled here; the true flag asks for a CRC check.
			uploadManager
					.put(path, title, upToken,
							new CoverCompleteListener(), new UploadOptions(
									null, null, true, null, this));
		} else {
			result = false;
		}

		return result;
	}

	class CoverCompleteListener implements UpCompletionHandler {

		@Override
		public void complete(String fileName, ResponseInfo info, JSONObject response) {
			if (info != null)
				Log.v(TAG3, "CompleteListener arg0:" + fileName + "  " + info.error
						+ " " + info.isOK() + "  " + response);
			else
				Log.v(TAG3, "CompleteListener arg0:" + fileName + "  " + info
						+ "   " + response);
			// A key without a dot is kept whole; "cover.jpg" gives "cover".
			if (info != null && info.isOK()) {
				// indexOf takes the first dot, so "a.b.jpg" gives "a".
				int dot = fileName.indexOf(".");
				String key = dot >= 0 ? fileName.substring(0, dot) : fileName;
				if (msgArg == -1) {
					handler.sendMessage(handler.obtainMessage(
							MSG_UPLOAD_DONE,
							key));
				} else {
					handler.sendMessage(handler.obtainMessage(
							MSG_UPLOAD_DONE, msgArg, 0, key));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(
						MSG_UPLOAD_DONE, null));
			}
		}
	}
}
