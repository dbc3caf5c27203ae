/*
 * Wraps a list of ReleaseTaskRecordInfo entries under a tasks field.
 */
package com.valrirel.fangyan.act.model;

import java.util.List;

public class ReleaseTaskRecordList {
    public List<ReleaseTaskRecordInfo> tasks;
}
