/*
 * Body for TYPE_I_LIVE_PAUSE; genGroupId takes gid from its own group_id field rather than vid.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InLivePause extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_LIVE_PAUSE;
    }

    public String group_id;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

    public int ct;

}
