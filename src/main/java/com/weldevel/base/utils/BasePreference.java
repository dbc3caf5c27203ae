/*
 * Stores int values in a private SharedPreferences file named by the subclass. getKey translates
 * integer key ids to string keys; an unmapped id reads as 0 and writes nothing.
 */
package com.weldevel.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装：子类给出文件名，并把整数键名映射为实际的key
 */
public abstract class BasePreference {

	/**
	 * @return SharedPreferences文件名
	 */
	protected abstract String getPreferenceName();

	/**
	 * @param keyName 键编号
	 * @return 实际的key，未定义时为null
	 */
	protected abstract String getKey(int keyName);

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return 保存的值，未保存或键未定义时为0
	 */
	public int getInt(Context context, int keyName) {
		String key = getKey(keyName);
		if (key == null) {
			return 0;
		}
		return getPreferences(context).getInt(key, 0);
	}

	/**
	 * 保存整数值，键未定义时不保存
	 */
	public void setValue(Context context, int keyName, int value) {
		String key = getKey(keyName);
		if (key == null) {
			return;
		}
		// commit writes synchronously and blocks the calling thread until the value is stored.
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
