/*
 * Implements OkHttp's CookieJar with an in-memory map from host to cookies that is mirrored in
 * SharedPreferences. The constructor rebuilds the map from host_ entries, each listing cookie keys
 * that point to cookie_ entries holding Base64-encoded serialized SerializableOkHttpCookies.
 * saveFromResponse updates both the map and the preferences, while loadForRequest answers only
 * from memory. Both callbacks are synchronized on the instance, which guards the shared map.
 */
package com.weldevel.base.utils.http.okhttp.cookies;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.weldevel.base.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 持久化的Cookie管理：按host保存在内存中，并序列化写入SharedPreferences，
 * 应用重启后仍可带上。过期的Cookie在读取时丢弃。
 */
public class CookieHandle implements CookieJar {

	private static final String TAG = "CookieHandle";
	private static final String PREFS_NAME = "okhttp_cookies";
	/** 某host下所有cookie的key列表，以逗号分隔 */
	private static final String HOST_PREFIX = "host_";
	private static final String COOKIE_PREFIX = "cookie_";

	private final SharedPreferences mPrefs;
	/** host -> (cookie key -> cookie) */
	private final Map<String, Map<String, Cookie>> mCookies = new HashMap<String, Map<String, Cookie>>();

	public CookieHandle(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
			// cookie_ entries and any non-string values are skipped; only host lists start the
			// rebuild.
			if (!entry.getKey().startsWith(HOST_PREFIX) || !(entry.getValue() instanceof String)) {
				continue;
			}
			String host = entry.getKey().substring(HOST_PREFIX.length());
			Map<String, Cookie> hostCookies = new HashMap<String, Cookie>();
			for (String key : ((String) entry.getValue()).split(",")) {
				String encoded = mPrefs.getString(COOKIE_PREFIX + key, null);
				// A missing or undecodable cookie entry is dropped without error, so one bad entry
				// does not stop the others from loading.
				Cookie cookie = encoded == null ? null : decode(encoded);
				if (cookie != null) {
					hostCookies.put(key, cookie);
				}
			}
			mCookies.put(host, hostCookies);
		}
	}

	@Override
	public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		String host = url.host();
		Map<String, Cookie> hostCookies = mCookies.get(host);
		if (hostCookies == null) {
			hostCookies = new HashMap<String, Cookie>();
			mCookies.put(host, hostCookies);
		}
		SharedPreferences.Editor editor = mPrefs.edit();
		for (Cookie cookie : cookies) {
			String key = cookieKey(cookie);
			if (cookie.expiresAt() < System.currentTimeMillis()) {
				// 过期的cookie即服务端要求删除
				hostCookies.remove(key);
				editor.remove(COOKIE_PREFIX + key);
			} else {
				hostCookies.put(key, cookie);
				String encoded = encode(cookie);
				if (encoded != null) {
					editor.putString(COOKIE_PREFIX + key, encoded);
				}
			}
		}
		// The host's key list is rebuilt from the whole in-memory map after each response, so it
		// also reflects removals; apply writes in the background and does not report failures.
		editor.putString(HOST_PREFIX + host, join(hostCookies));
		editor.apply();
	}

	@Override
	public synchronized List<Cookie> loadForRequest(HttpUrl url) {
		List<Cookie> result = new ArrayList<Cookie>();
		long now = System.currentTimeMillis();
		// Every host is scanned, not only url.host(). Cookie.matches does the domain, path and
		// secure checks, so a domain cookie stored under one host can also be sent to its
		// subdomains.
		for (Map<String, Cookie> hostCookies : mCookies.values()) {
			Iterator<Cookie> it = hostCookies.values().iterator();
			while (it.hasNext()) {
				Cookie cookie = it.next();
				if (cookie.expiresAt() < now) {
					// Expired cookies are removed only from the in-memory map here.
					it.remove();
				} else if (cookie.matches(url)) {
					result.add(cookie);
				}
			}
		}
		return result;
	}

	private static String cookieKey(Cookie cookie) {
		return cookie.name() + "@" + cookie.domain() + cookie.path();
	}

	private static String join(Map<String, Cookie> hostCookies) {
		StringBuilder sb = new StringBuilder();
		for (String key : hostCookies.keySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(key);
		}
		return sb.toString();
	}

	private static String encode(Cookie cookie) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(new SerializableOkHttpCookies(cookie));
			out.close();
			// NO_WRAP keeps the Base64 text on one line and matches the flag used in decode.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			Log.w(TAG, "encode cookie failed: " + e);
			return null;
		}
	}

	private static Cookie decode(String encoded) {
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
			Cookie cookie = ((SerializableOkHttpCookies) in.readObject()).getCookies();
			in.close();
			return cookie;
		} catch (Exception e) {
			Log.w(TAG, "decode cookie failed: " + e);
			return null;
		}
	}
}
