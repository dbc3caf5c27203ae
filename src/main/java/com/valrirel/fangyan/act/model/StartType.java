/*
 * Holds a single integer type value.
 */
package com.valrirel.fangyan.act.model;

public class StartType {
    public int type;
}
