/*
 * Wraps a list of RecordTaskInfo entries under a tasks field.
 */
package com.valrirel.fangyan.act.model;

import java.util.List;

public class RecordTaskList {
    public List<RecordTaskInfo> tasks;
}
