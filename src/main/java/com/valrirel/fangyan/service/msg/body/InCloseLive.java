/*
 * Body for TYPE_I_CLOSE_LIVE_MSG; genGroupId takes gid from its own group_id field rather than
 * vid.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InCloseLive extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_CLOSE_LIVE_MSG;
    }

    public String group_id;

    public int ct;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
