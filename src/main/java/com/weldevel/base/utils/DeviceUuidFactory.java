/*
 * Gives a stable device id: the first call loads a stored UUID or derives one and stores it, and
 * later calls reuse a static copy. A name-based UUID comes from ANDROID_ID unless it is missing or
 * the listed invalid value, in which case a random UUID is used.
 */
package com.weldevel.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一标识：首次生成后保存在SharedPreferences中，之后一直返回同一个值。
 * 优先由ANDROID_ID生成，取不到或为已知的无效值时使用随机UUID。
 */
public class DeviceUuidFactory {

	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	/** 部分设备上的ANDROID_ID固定为此值，不能用作标识 */
	private static final String INVALID_ANDROID_ID = "9774d56d682e549c";

	/**
	 * volatile together with the double check in the constructor lets only the first caller do the
	 * preference lookup.
	 */
	protected static volatile UUID uuid;

	public DeviceUuidFactory(Context context) {
		if (uuid == null) {
			synchronized (DeviceUuidFactory.class) {
				if (uuid == null) {
					final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);
					// A stored id always takes precedence, so the value survives changes to
					// ANDROID_ID.
					if (id != null) {
						uuid = UUID.fromString(id);
					} else {
						final String androidId = Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						try {
							if (androidId != null && !INVALID_ANDROID_ID.equals(androidId)) {
								// nameUUIDFromBytes is deterministic, so the same ANDROID_ID
								// always gives the same UUID.
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							} else {
								uuid = UUID.randomUUID();
							}
						} catch (UnsupportedEncodingException e) {
							uuid = UUID.randomUUID();
						}
						// Persisting matters most for the random fallback, which would otherwise
						// change on each process start.
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
					}
				}
			}
		}
	}

	/**
	 * @return 设备唯一标识字符串
	 */
	public String getDeviceUuid() {
		return uuid.toString();
	}
}
