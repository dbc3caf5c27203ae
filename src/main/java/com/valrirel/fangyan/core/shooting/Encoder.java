package com.valrirel.fangyan.core.shooting;

/**
 * Marker interface with no methods.
 */
public interface Encoder {
}
