/*
 * Plain holder that pairs a condition string with a right string.
 */
package com.valrirel.fangyan.act.model;

public class AuthCondition {
    public String condition;
    public String right;
}
