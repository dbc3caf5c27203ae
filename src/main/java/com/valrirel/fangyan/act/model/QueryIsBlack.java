/*
 * Holds one int result, which stays -1 until a value is written to it.
 */
package com.valrirel.fangyan.act.model;

public class QueryIsBlack {
    public int result = -1;
}
