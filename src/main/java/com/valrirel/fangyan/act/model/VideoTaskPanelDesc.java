/*
 * Serializable panel description with receiver and sender details; isMultiTask is true only when
 * type equals 4.
 */
package com.valrirel.fangyan.act.model;

import java.io.Serializable;

public class VideoTaskPanelDesc implements Serializable {
    public String id;
    public String desc;
    public int type;
    public RecordTaskReceiver receiver;
    public RecordTaskSender sender;

    public boolean isMultiTask() {
        return type == 4;
    }
}
