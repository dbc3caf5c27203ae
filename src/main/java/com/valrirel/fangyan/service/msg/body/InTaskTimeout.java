package com.valrirel.fangyan.service.msg.body;

/**
 * Extends MsgBody directly, so no group check applies.
 */
public class InTaskTimeout extends MsgBody {

    @Override
    public int getMessageType() {
        return 1282;
    }

    public int cnt;

    public String content;

    public String sender_nick;

    public String receiver_nick;

    public String task_total_price;
}
