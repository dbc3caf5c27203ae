/*
 * Declares an empty class with no fields or methods.
 */
package com.valrirel.fangyan.core.shooting;

public class Converter {
}
