/*
 * Body for TYPE_I_FREE_RP_COUNT with counts, timing and a text; gid comes from its own group_id
 * field.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InFreeRPCount extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_FREE_RP_COUNT;
    }

    public String group_id;

    public int total;

    public int remain_count;

    public int total_seconds;

    public int type;

    public String msg;

    public int ct;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

    /**
     * Accepted for any group id, unlike the base check.
     */
    @Override
    public boolean isValid(String gid) {
        return true;
    }
}
