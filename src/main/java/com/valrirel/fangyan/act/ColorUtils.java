/*
 * Declares an empty public class; it holds no fields or methods.
 */
package com.valrirel.fangyan.act;

public class ColorUtils {

}
