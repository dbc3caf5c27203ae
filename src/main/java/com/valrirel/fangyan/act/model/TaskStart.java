/*
 * Holds a single task_id string.
 */
package com.valrirel.fangyan.act.model;

public class TaskStart {
    public String task_id;
}
