/*
 * Plain data for one task record: type, status, price and duration as strings, times as longs, and
 * the sender's avatar, id, nick and verify values. The four TASK_TYPE constants give the string
 * codes "1" to "4" for the type field.
 */
package com.valrirel.fangyan.act.model;

public class RecordTaskInfo {
    public static final String TASK_TYPE_LIVE = "1";
    /**
     * 视频任务
     */
    public static final String TASK_TYPE_VOD = "2";

    /**
     * 多人同框 视频直播
     */
    public static final String TASK_TYPE_MULTY_LIVE = "3";

    /**
     * 多人同框 视频任务
     */
    public static final String TASK_TYPE_MULTY_VOD = "4";


    public String type;
    //视频长度
    public String duration;
    public String task_id;
    /**
     * 1:创建成功  2:已派单 3:已拒绝 4:已退款 5:已失效 6:视频已提交
     */
    public String status;
    public String price;

    public String desc;
    //创建时间
    public long create_time;
    public String sender_avatar;
    public String sender_id;
    public String sender_nick;
    public String sender_verify;

    //失效时间
    public long expire_time;


}
