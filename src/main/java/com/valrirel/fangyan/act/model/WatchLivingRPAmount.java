/*
 * Holds a single count, nested as data in WatchLivingRPAmountResult.
 */
package com.valrirel.fangyan.act.model;

public class WatchLivingRPAmount {
    public int num;// 数量
}
