/*
 * Body for TYPE_I_GROUP_LEAVE with a total count.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InGroupLeave extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_GROUP_LEAVE;
    }

    public int total;
}
