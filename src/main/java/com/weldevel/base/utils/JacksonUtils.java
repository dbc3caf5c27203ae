/*
 * Converts between JSON text and Java objects through one lazily created, shared Jackson
 * ObjectMapper that the private constructor configures once. getInstance and shareJacksonUtils
 * return the same instance, and the three conversion methods all use its mapper. Each method turns
 * null input, empty input or any exception thrown by Jackson into a null result, logging a warning
 * through Log.w first. A caller therefore cannot tell malformed JSON from an empty string by the
 * return value alone.
 */
package com.weldevel.base.utils;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.type.TypeFactory;

import java.util.ArrayList;

/**
 * Json与对象互转（Jackson），共享一个实例。
 * 解析或生成失败时返回null，不抛出异常。
 */
public class JacksonUtils {

	private static final String TAG = "JacksonUtils";

	/**
	 * volatile makes the fully built instance visible to threads that read it outside the lock in
	 * getInstance.
	 */
	private static volatile JacksonUtils sInstance;

	private final ObjectMapper mObjectMapper;

	private JacksonUtils() {
		mObjectMapper = new ObjectMapper();
		// 服务端多出的字段忽略，不影响解析
		mObjectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mObjectMapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
		// 空字段不写出，调用方的解析器以has()判断字段是否存在
		mObjectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
	}

	/**
	 * Double-checked locking: the unlocked first check skips the lock once the instance exists,
	 * and the second check inside the lock stops two threads that both saw null from each building
	 * a mapper.
	 */
	public static JacksonUtils getInstance() {
		if (sInstance == null) {
			synchronized (JacksonUtils.class) {
				if (sInstance == null) {
					sInstance = new JacksonUtils();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 同getInstance
	 */
	public static JacksonUtils shareJacksonUtils() {
		return getInstance();
	}

	/**
	 * json转对象
	 */
	public <T> T parseJson2Obj(String json, Class<T> clazz) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return mObjectMapper.readValue(json, clazz);
		} catch (Exception e) {
			Log.w(TAG, "parseJson2Obj " + clazz.getSimpleName() + " failed: " + e);
			return null;
		}
	}

	/**
	 * json数组转列表
	 */
	public <T> ArrayList<T> parseJson2List(String json, Class<T> clazz) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			// The collection type carries the element class at runtime, so elements are built as
			// clazz instances instead of generic maps; input that is not a JSON array makes
			// Jackson throw, which ends in null.
			return mObjectMapper.readValue(json,
					TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, clazz));
		} catch (Exception e) {
			Log.w(TAG, "parseJson2List " + clazz.getSimpleName() + " failed: " + e);
			return null;
		}
	}

	/**
	 * 对象转json
	 */
	public String parseObj2Json(Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			// Because of the NON_NULL inclusion, a bean with name=null and id=3 is written as
			// {"id":3}.
			return mObjectMapper.writeValueAsString(obj);
		} catch (Exception e) {
			Log.w(TAG, "parseObj2Json failed: " + e);
			return null;
		}
	}
}
