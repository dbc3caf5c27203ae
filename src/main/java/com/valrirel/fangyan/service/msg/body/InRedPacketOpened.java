/*
 * Body for TYPE_I_RED_PACKET_OPENED with a text; genGroupId uses its own group_id field for gid.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InRedPacketOpened extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_RED_PACKET_OPENED;
    }

    public String group_id;

    public String msg;

    public int ct;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
