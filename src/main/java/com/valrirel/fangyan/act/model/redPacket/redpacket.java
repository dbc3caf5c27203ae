/*
 * Holds total and remaining seconds plus a remaining count, the same shape as Prize.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class redpacket {
    public int total_seconds;
    public int remain_seconds;
    public int remain_count;
}
