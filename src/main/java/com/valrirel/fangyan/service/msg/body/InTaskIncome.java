package com.valrirel.fangyan.service.msg.body;

/**
 * gid follows the base rule, taking vid or else group_id.
 */
public class InTaskIncome extends BarrBody {

    @Override
    public int getMessageType() {
        return 1284;
    }

    public String income;
}
