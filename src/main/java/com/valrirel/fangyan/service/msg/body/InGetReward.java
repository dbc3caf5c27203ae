/*
 * Body for TYPE_I_GET_REWARD carrying a token, avatars and money.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InGetReward extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_GET_REWARD;
    }

    public long ct;

    public String token;

    public String avatars;

    public float money;

    /**
     * Prints its own fields in place of the JSON text that MsgBody.toString gives.
     */
    @Override
    public String toString() {
        return "InGetReward:ct:" + ct +",token:" + token + ",avatars:"
                + avatars+",money:"+money;
    }
}
