package com.valrirel.fangyan.service.msg.body;

/**
 * Extends MsgBody directly, so no group check applies.
 */
public class InUserKick extends MsgBody {

    @Override
    public int getMessageType() {
        return 513;
    }

    public String ver;

    public String os;

    public String reason;

    public long ct;

}
