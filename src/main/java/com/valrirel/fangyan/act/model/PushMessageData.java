/*
 * Serializable push content: web title and link, a video id with its int type, display text and
 * image, author, the task fields task_id, task_type as a string and self_id, plus notify_type.
 */
package com.valrirel.fangyan.act.model;

import java.io.Serializable;

public class PushMessageData implements Serializable {
    public String web_title;
    public String href_url;
    public String vid;
    public int vtype;// (1表示短视频，2表示直播视频)
    public String title;
    public String txt;
    public String img;
    public String auther;
    /**
     * 任务id
     */
    public String task_id;
    /**
     * 任务类型 1：直播 2：短视频
     */
    public String task_type;
    /**
     * 自己参与的任务id
     */
    public String self_id;
    public int notify_type;

}
