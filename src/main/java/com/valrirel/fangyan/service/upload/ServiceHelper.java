/*
 * Builds the numeric-keyed parameter maps for creating an upload task and sending a chunk from a
 * RecordFile. It parses the server's JSON replies into an UploadFileInfo or a video id, and
 * derives a short signature. Keys are decimal strings; each builder puts the command under "0",
 * the device id under "1", the total size under "6", the md5 under "7", the check string under
 * "26" and "100" under "15".
 */
package com.valrirel.fangyan.service.upload;

import android.text.TextUtils;

import com.weldevel.base.utils.MD5Util;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.core.db.RecordFile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHelper {

	public static final String KEY_TYPE = "0";
	public static final String KEY_DEV_ID = "1";
	public static final String KEY_NUM_2 = "2";
	public static final String KEY_NUM_3 = "3";
	public static final String KEY_NUM_4 = "4";
	public static final String KEY_NUM_5 = "5";
	public static final String KEY_NUM_6 = "6";
	public static final String KEY_NUM_7 = "7";
	public static final String KEY_NUM_8 = "8";
	public static final String KEY_NUM_9 = "9";
	public static final String KEY_NUM_10 = "10";
	public static final String KEY_NUM_11 = "11";
	public static final String KEY_NUM_12 = "12";
	public static final String KEY_NUM_13 = "13";
	public static final String KEY_NUM_14 = "14";
	public static final String KEY_NUM_15 = "15";
	public static final String KEY_NUM_16 = "16";
	public static final String KEY_NUM_17 = "17";
	public static final String KEY_NUM_18 = "18";
	public static final String KEY_NUM_19 = "19";
	public static final String KEY_NUM_20 = "20";
	public static final String KEY_NUM_21 = "21";
	public static final String KEY_NUM_22 = "22";
	public static final String KEY_23 = "23";
	public static final String KEY_24 = "24";
	public static final String KEY_25 = "25";
	public static final String KEY_CHECK_STR = "26";
	public static final String KEY_27 = "27";
	public static final String KEY_28 = "28";
	public static final String KEY_29 = "29";

	public static final String KEY_OK = "ok";
	public static final String KEY_REASON = "reason";
	public static final String KEY_DATA = "data";
	public static final String KEY_ID = "id";
	public static final String KEY_STATUS = "st";
	public static final String KEY_SIZE = "sz";

	public static final String KEY_VIDEO_ID = "vid";

	public static final String CMD_CREATE_TASK = "100";
	public static final String CMD_CREATE_TASK_V2 = "100";
	public static final String CMD_UPLOAD_CHUNK = "101";

	/**
	 * The create request carries only totals and no chunk range; its command is "100".
	 */
	public static final Map<String, String> buildCreateTaskParams(RecordFile rf) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_TYPE, CMD_CREATE_TASK);
		params.put(KEY_DEV_ID, rf.devId);
		params.put(KEY_NUM_6, rf.size + "");
		params.put(KEY_NUM_7, rf.md5);
		params.put(KEY_CHECK_STR, rf.checkStr);
		params.put(KEY_NUM_15, "100");
		return params;
	}

	/**
	 * Yields the same map buildUploadChunkParams gives for uploadSize 0: command "101", "4" set to
	 * the full size and "5" set to "1".
	 */
	public static final Map<String, String> buildCreateTaskParamsV2(
			RecordFile rf) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_TYPE, CMD_UPLOAD_CHUNK);
		params.put(KEY_DEV_ID, rf.devId);
		params.put(KEY_NUM_4, rf.size + "");
		params.put(KEY_NUM_5, "1");
		params.put(KEY_NUM_6, rf.size + "");
		params.put(KEY_NUM_7, rf.md5);
		params.put(KEY_CHECK_STR, rf.checkStr);
		params.put(KEY_NUM_15, "100");
		return params;
	}

	public static final Map<String, String> buildUploadChunkParams(RecordFile rf) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_TYPE, CMD_UPLOAD_CHUNK);
		params.put(KEY_DEV_ID, rf.devId);
		// "4" is size minus uploadSize and "5" is uploadSize + 1; e.g. size 1000 with uploadSize
		// 400 gives "4"="600", "5"="401", "6"="1000".
		params.put(KEY_NUM_4, (rf.size - rf.uploadSize) + "");
		params.put(KEY_NUM_5, (rf.uploadSize + 1) + "");
		params.put(KEY_NUM_6, rf.size + "");
		params.put(KEY_NUM_7, rf.md5);
		params.put(KEY_CHECK_STR, rf.checkStr);
		params.put(KEY_NUM_15, "100");

		return params;
	}

	public static final UploadFileInfo parseUploadFileInfo(String result) {
		UploadFileInfo fileInfo = null;
		// Returns null for an empty reply, malformed JSON, an "ok" that is missing, zero or
		// boolean, or a missing "data" object.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				int ok = json.optInt(KEY_OK, 0);
				if (ok != 0) {
					JSONObject data = json.optJSONObject(KEY_DATA);
					if (data != null) {
						fileInfo = new UploadFileInfo();
						// Absent status and size default to 0, which isWaiting reads as
						// STATUS_WAITING; an absent id stays null.
						fileInfo.uploadStatus = data.optInt(KEY_STATUS, 0);
						fileInfo.uploadSize = data.optInt(KEY_SIZE, 0);
						fileInfo.videoId = data.optString(KEY_ID, null);
						// UploadFileInfo.isUploaded still requires a non-empty videoId, so such a
						// reply never counts as uploaded.
						if (StringUtils.isEmpty(fileInfo.videoId)) {
							// videoId为空时不作为上传失败处理
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return fileInfo;
	}

	public static final String parseVideoId(String json) {
		String videoId = null;
		try {
			JSONObject root = new JSONObject(json);
			// Unlike parseUploadFileInfo, "ok" must be boolean true or the string "true"; a
			// numeric 1 yields null.
			if (root.optBoolean(KEY_OK, false)) {
				JSONObject data = root.optJSONObject(KEY_DATA);
				if (data != null) {
					// Reads "vid", not the "id" key that parseUploadFileInfo uses.
					videoId = data.optString(KEY_VIDEO_ID, null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return videoId;
	}

	/**
	 * 生成签名：MD5(videoId + recvId + 盐)的前16位
	 */
	public static final String makeSign(String videoId, String recvId) {
		// String concatenation turns a null id into the text "null", so a sign is still produced;
		// the digest string must have at least 16 characters or substring throws.
		return MD5Util.getMD5String(videoId + recvId + "YOUR_SIGN_SALT")
				.substring(0, 16);
	}
}
