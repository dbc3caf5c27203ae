/*
 * Declares a class holding only a private static array of three default values.
 */
package com.dravilix.mediaplayer.util;

public class DeviceUtils {
	/**
	 * Default values
	 */
	private static Object[] defaultValues = { "", -1, "" };
}
