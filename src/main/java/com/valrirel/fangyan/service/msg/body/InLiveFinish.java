/*
 * Body for TYPE_I_LIVE_FINISH holding only a video id.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InLiveFinish extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_LIVE_FINISH;
    }

    public String vid;

}
