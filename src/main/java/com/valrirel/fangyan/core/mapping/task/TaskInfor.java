/*
 * Holds one task's fields, with reward as an int and the coordinates and expiry kept as Strings.
 * Two constants hold the task_type values vod and live.
 */
package com.valrirel.fangyan.core.mapping.task;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TaskInfor {

    @JsonIgnore
    public static final String TASK_TYPE_VOD = "vod";

    @JsonIgnore
    public static final String TASK_TYPE_LIVE = "live";


    public String task_id;
    public String user_id;
    public String task_type;
    public String address;
    public String city;
    public String desc;
    public int reward;
    public String latitude;
    public String longitude;
    public String expire_time;
    public String hw_id;

    /**
     * Builds a fresh TaskInfor and copies all eleven fields across. It never calls super.clone, so
     * the class needs no Cloneable and nothing throws CloneNotSupportedException. Because Strings
     * are immutable, the shared references still leave the copy independent, and a subclass
     * instance comes back as a plain TaskInfor.
     */
    @Override
    public TaskInfor clone() {

        TaskInfor info = new TaskInfor();
        info.user_id = this.user_id;
        info.task_id = this.task_id;
        info.hw_id = this.hw_id;
        info.latitude = this.latitude;
        info.longitude = this.longitude;
        info.desc = this.desc;
        info.reward = this.reward;
        info.task_type = this.task_type;
        info.address = this.address;
        info.expire_time = this.expire_time;
        info.city = this.city;

        return info;
    }
}
