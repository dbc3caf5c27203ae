/*
 * Declares an empty public class; it has no fields, methods or behaviour of its own.
 */
package com.valrirel.fangyan.core.util;

public class DataCleanManager {
}
