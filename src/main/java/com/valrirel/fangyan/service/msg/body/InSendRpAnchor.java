/*
 * Body for TYPE_I_SEND_RP_ANCHOR with a title; gid comes from its own group_id field.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InSendRpAnchor extends BarrBody{

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_SEND_RP_ANCHOR;
    }

    public String group_id;
    public String title;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
