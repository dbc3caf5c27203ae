/*
 * Network helpers for upload requests: connectivity checks through ConnectivityManager, DNS
 * resolution, and building query-string URLs. buildRequestUrl chains encodeParams, which joins a
 * map into key=value pairs, into appendParams, which attaches them with "?" or "&" depending on
 * whether the URL already has a query. isBlank decides when there is nothing to attach.
 */
package com.valrirel.fangyan.service.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.weldevel.base.utils.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpTools {
	public final static int TIMEOUT_MS = 6 * 1000;

	/**
	 * Values for the netStatus argument of isNetAllowed; only NET_ALL permits networks other than
	 * Wi-Fi.
	 */
	public final static String NET_WIFI_ONLY = "just wifi";
	public final static String NET_ALL = "all net";

	/**
	 * 上传失败，网络错误
	 */
	public final static int RESULT_ERROR_NET = -2;

	/**
	 * 未知错误，上传失败
	 */
	public final static int RESULT_ERROR = -1;

	/**
	 * 上传成功
	 */
	public final static int RESULT_OK = 0;
	public final static int PROGRESS_MAX = 100;
	public final static String CHARSET_UTF8 = "utf-8";
	public final static String TAG = "HttpTools";

	/**
	 * Performs a blocking DNS lookup; an unknown host is logged and yields the empty string, never
	 * null.
	 */
	public static String resolveHostAddress(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * 检查是否有WiFi环境
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// get the network state information
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// whether available networks
		if (info != null && info.isConnected()) {
			String typeName = info.getTypeName();
			// Only the active network counts: a connected Wi-Fi that is not the active network
			// gives false.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.i(TAG, "net type name: " + typeName);
				return true;
			}
		}

		return false;
	}

	/**
	 * @param context
	 * @param netStatus
	 *            网络状态
	 * @return
	 */
	public static boolean isNetAllowed(Context context, String netStatus) {
		// Wi-Fi is always allowed; any other connected network only when netStatus equals NET_ALL,
		// so NET_WIFI_ONLY, null or any other string refuses it. No active or connected network
		// gives false.
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// get the network state information
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// whether available networks
		if (info != null && info.isConnected()) {
			String typeName = info.getTypeName();
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else if (NET_ALL.equals(netStatus)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * 拼接http请求的url地址和参数,发送POST请求时用此方法得到String类型的url
	 * 
	 * @param isDebug
	 */
	public static String buildRequestUrl(String server_url,
			Map<String, String> mapParams, boolean isDebug) {
		// Returns null if encoding or URL parsing throws. isDebug is passed on as appendParams'
		// isencode flag, which only picks between "?" and "/?". A null or empty map leaves
		// server_url unchanged.
		String requestUrl = null;
		try {
			String strParams = encodeParams(mapParams, CHARSET_UTF8, true);
			requestUrl = appendParams(server_url, strParams, isDebug);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestUrl;
	}

	/**
	 * 将请求参数组装成&拼接的形式,发送POST请求的话需要对其中的请求参数进行转码操作
	 * 
	 * @param encoding
	 *            参数的编码类型
	 * @param isencode
	 * @return
	 * @throws IOException
	 */
	public static String encodeParams(Map<String, String> mapParams,
			String encoding, boolean isencode) throws IOException {
		// A null or empty map returns null; a map whose entries are all skipped returns the empty
		// string.
		String ret = null;
		if (null == mapParams || mapParams.isEmpty())
			return ret;

		StringBuilder sb = new StringBuilder();
		boolean hasOldParams = false;
		// Pair order follows the map's iteration order, which HashMap does not fix.
		Iterator iterator = mapParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = (Entry<String, String>) iterator
					.next();

			String pkey = entry.getKey();
			String pvalue = entry.getValue();
			// Entries with an empty key or value are dropped entirely rather than sent as "key=".
			// Keys are never URL-encoded.
			if (TextUtils.isEmpty(pkey) || TextUtils.isEmpty(pvalue)) {
				continue;
			}

			if (hasOldParams) {
				sb.append("&");
			} else {
				hasOldParams = true;
			}

			sb.append(pkey).append("=");
			if (isencode) {
				// URLEncoder turns spaces into "+" and non-ASCII characters into percent escapes
				// of the given charset, e.g. "a b" becomes "a+b".
				sb.append(URLEncoder.encode(pvalue, encoding));
			} else {
				sb.append(pvalue);
			}
		}

		Log.v(TAG, "  ------------------> params list : " + sb.toString());

		ret = sb.toString();
		return ret;
	}

	/**
	 * 依附请求地址和参数
	 */
	public static String appendParams(String server_url, String params,
			boolean isencode) throws MalformedURLException {
		// Parsing here only validates the URL and reads its query; a malformed URL throws before
		// any string is built.
		URL url = new URL(server_url);
		if (!isBlank(params)) {
			// Without a query, a URL ending in "/api" plus "a=1" ends in "/api/?a=1" when isencode
			// is true and "/api?a=1" when false. A trailing "?" is reused as is.
			if (isBlank(url.getQuery())) {
				if (server_url.endsWith("?")) {
					server_url = server_url + params;
				} else {
					if (isencode) {
						server_url = server_url.endsWith("/") ? server_url + "?"
								+ params : server_url + "/?" + params;
					} else {
						server_url = server_url + "?" + params;
					}
				}
			} else {
				// With a query, a URL ending in "?x=1" plus "a=1" ends in "?x=1&a=1"; a trailing
				// "&" is reused.
				if (server_url.endsWith("&")) {
					server_url = server_url + params;
				} else {
					server_url = server_url + "&" + params;
				}
			}
			Log.v(TAG, "  ------------------> request url : " + server_url);
		}

		return server_url;
	}

	/**
	 * return true if chars is null, empty or only whitespace.
	 */
	public static boolean isBlank(String chars) {
		// Whitespace is judged by Character.isWhitespace, so " \t" is blank but a non-breaking
		// space is not.
		if (null == chars) {
			return true;
		}

		final int length = chars.length();
		if (length == 0) {
			return true;
		}

		for (int i = 0; i < length; i++) {
			if (!Character.isWhitespace(chars.charAt(i))) {
				return false;
			}
		}

		return true;
	}
}
