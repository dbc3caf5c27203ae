/*
 * Describes an activity tied to a video: id, title, action fields and start and end times.
 * TYPE_URL holds the constant string "url".
 */
package com.valrirel.fangyan.act.model;

public class VideoAct {

    public static final String TYPE_URL = "url";

    public long id;
    public String title;
    /**
     * 活动类型：预留
     */
    public String action_type;
    /**
     * 唯一标识符：预留
     */
    public String action_sign;
    /**
     * 活动链接地址
     */
    public String action_uri;
    /**
     * 活动开始时间
     */
    public long beg_time;
    /**
     * 活动结束时间
     */
    public long end_time;
}
