package com.valrirel.fangyan.service.msg.body;

/**
 * gid follows the base rule, taking vid or else group_id.
 */
public class InGroupLeave extends BarrBody {

    @Override
    public int getMessageType() {
        return 770;
    }

    public int total;
}
