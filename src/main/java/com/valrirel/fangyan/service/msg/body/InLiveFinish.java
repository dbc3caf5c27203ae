package com.valrirel.fangyan.service.msg.body;

/**
 * Extends MsgBody directly, so it has no gid, no isValid and no ordering.
 */
public class InLiveFinish extends MsgBody {

    @Override
    public int getMessageType() {
        return 773;
    }

    public String vid;

}
