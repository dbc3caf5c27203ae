/*
 * Groups a Prize and a redpacket, which have the same three int fields.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class VideoStart {

    public Prize prize;

    public com.valrirel.fangyan.act.model.redPacket.redpacket redpacket;
}
