/*
 * Declares an empty public class with no fields or methods in this package.
 */
package com.valrirel.fangyan.core.message;

public class MessageTest {
}
