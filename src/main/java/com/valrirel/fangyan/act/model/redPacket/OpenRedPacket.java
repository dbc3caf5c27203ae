/*
 * Holds the opened red packet's amount as a string, not a number.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class OpenRedPacket {
    public String money;
}
