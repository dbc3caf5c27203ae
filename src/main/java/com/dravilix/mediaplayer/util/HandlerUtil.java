/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.dravilix.mediaplayer.util;

public class HandlerUtil {
}
