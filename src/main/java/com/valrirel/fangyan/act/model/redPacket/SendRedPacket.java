/*
 * Holds the numeric id of a red packet that was sent.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class SendRedPacket {
    public int redpacket_id;
}
