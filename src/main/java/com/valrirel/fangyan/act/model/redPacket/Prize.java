/*
 * Holds total and remaining seconds plus a remaining count, nested in VideoStart.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class Prize {
    public int total_seconds;
    public int remain_seconds;
    public int remain_count;
}
