/*
 * Reads an object's public fields by reflection and returns their non-null values as text. The
 * values are either joined into one name=value&name=value string or put into a map keyed by field
 * name. Both methods return null for a null object.
 */
package com.valrirel.fangyan.core.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BeanOjectUtil {

	public static String beanObject2String(Object object) {
		if (object == null) {
			return null;
		}
		StringBuilder bultder = new StringBuilder();
		// getFields yields public fields only, inherited ones included; a field that cannot be
		// read is printed and then skipped, like a null one.
		Field[] fields = object.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Object o = null;
			try {
				o = fields[i].get(object);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			if (o != null) {
				String value = o.toString();
				bultder.append(fields[i].getName()).append("=");
				bultder.append(value).append("&");
			}
		}
		if (bultder.length() > 0) {
			// Every appended pair ends in '&', so the last '&' is always the trailing one; with no
			// non-null fields the result is an empty string.
			bultder.deleteCharAt(bultder.lastIndexOf("&"));
		}
		return bultder.toString();
	}

	public static Map<String, String> beanObject2Map(Object object) {
		if (object == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		Field[] fields = object.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Object o = null;
			try {
				o = fields[i].get(object);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			if (o != null) {
				String value = o.toString();
				map.put(fields[i].getName(), value);
			}
		}
		return map;
	}
}
