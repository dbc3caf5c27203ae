/*
 * Body for TYPE_I_TASK_START with a video id, anchor nick and content.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InTaskStart extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_TASK_START;
    }

    public String vid;

    public String anchor_nick;

    public String content;

}
