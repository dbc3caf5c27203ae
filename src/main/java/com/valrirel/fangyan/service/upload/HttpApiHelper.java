/*
 * Supplies request helpers: a fresh map of common query parameters (app version name and the fixed
 * platform "android"), and JSON serialization of any object to bytes through the shared Jackson
 * helper.
 */
package com.valrirel.fangyan.service.upload;

import android.content.Context;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.JacksonUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpApiHelper {

	private static final String TAG = "HttpApiHelper";
	public static final String EMPTY = "";
	private static final String KEY_VERSION = "ver";
	private static final String KEY_PLATFORM = "pf";
	private static final String KEY_CHANNEL = "ch";

	private static final String PLATFORM_ANDROID = "android";

	public HttpApiHelper() {
	}

	public static Map<String, String> buildCommonParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(KEY_VERSION, DeviceUtils.getAppVersionName(context));
		params.put(KEY_PLATFORM, PLATFORM_ANDROID);

		return params;
	}

	public static byte[] toJsonBytes(Object object) {
		// String.getBytes() without an argument encodes with the platform default charset.
		return JacksonUtils.getInstance().parseObj2Json(object).getBytes();
	}

}
