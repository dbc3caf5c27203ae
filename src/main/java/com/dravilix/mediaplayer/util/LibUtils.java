/*
 * Declares a class holding two private static strings, both initially null.
 */
package com.dravilix.mediaplayer.util;

public class LibUtils {
	private static String libPath = null;

	private static String libName = null;
}
