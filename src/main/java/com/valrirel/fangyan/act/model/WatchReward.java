/*
 * Plain holder of three int counters that stay zero until they are assigned.
 */
package com.valrirel.fangyan.act.model;

public class WatchReward {
    // 剩余次数（时长）
    public int remain_count;
    // 剩余秒数
    public int remain_seconds;
    // 总秒数
    public int total_seconds;
}
