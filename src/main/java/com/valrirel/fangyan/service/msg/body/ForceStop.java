/*
 * Body for TYPE_I_FORCE_STOP_LIVING with a text; genGroupId takes gid from its own group_id field
 * rather than vid.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class ForceStop extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_FORCE_STOP_LIVING;
    }

    public String group_id;

    public String msg;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
