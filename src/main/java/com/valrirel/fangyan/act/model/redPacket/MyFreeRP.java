/*
 * Holds an identity value and the count of free red packets the user can still send.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class MyFreeRP {
    public int identity;
    public int count; // 可以发免费红包的个，> 0 可以发
}
