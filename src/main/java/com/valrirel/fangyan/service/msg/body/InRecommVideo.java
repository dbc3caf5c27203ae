package com.valrirel.fangyan.service.msg.body;

/**
 * Extends MsgBody directly, so no group check applies.
 */
public class InRecommVideo extends MsgBody {

    @Override
    public int getMessageType() {
        return 774;
    }

    public String vid;

    public int vtype;

    public String img;

    public String title;

    public String content;
}
