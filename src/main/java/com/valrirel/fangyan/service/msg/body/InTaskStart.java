package com.valrirel.fangyan.service.msg.body;

/**
 * Extends MsgBody directly, so no group check applies.
 */
public class InTaskStart extends MsgBody {

    @Override
    public int getMessageType() {
        return 1283;
    }

    public String vid;

    public String anchor_nick;

    public String content;

}
