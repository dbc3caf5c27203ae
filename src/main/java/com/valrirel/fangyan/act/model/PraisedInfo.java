/*
 * Holds one int praise result as its only field.
 */
package com.valrirel.fangyan.act.model;

public class PraisedInfo {

    /**
     * 点赞结果
     */
    public int result;
}
