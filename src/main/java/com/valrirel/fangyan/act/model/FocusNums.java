package com.valrirel.fangyan.act.model;

/**
 * Holds the focus and fans counts; both default to 0.
 */
public class FocusNums {
    public int focus;
    public int fans;
}
