/*
 * Serializable task description: task id, description, auth text and a watch_population count.
 */
package com.valrirel.fangyan.act.model;

import java.io.Serializable;

public class VideoTaskDesc implements Serializable {
    public String task_id;
    public String desc;
    public String auth_desc;
    /**
     * 可观看人数
     */
    public int watch_population;
}
