/*
 * Holds two integers, common and task, carried by RecordTimeResult.
 */
package com.valrirel.fangyan.act.model;

public class RecordTimeData {
    public int common;
    public int task;
}
