package com.valrirel.fangyan.act.model;

/**
 * available is an int step code from 0 to 5, as listed on the field.
 */
public class UserTaskInfo {

    public String user_id;
    /**
     * 是否已经领取
     * 0:未领取，创建中，无法发布视频
     * 1:已领取，可发布视频
     * 2:已经发布任务视频，等待视频审核通过
     * 3:任务视频审核不通过
     * 4:任务视频未进行品牌上传
     * 5:任务视频审核成功，任务流程结束
     */
    public int available;
    public long create_time;
    public float price;
    public float income;
    public int eta;
}
