/*
 * Holds the isfetch flag, which reports whether the red packet was already fetched.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class CheckReceiveRP {
    public boolean isfetch;// true是已经领取过红包
}
