/*
 * Body for TYPE_I_NEW_RED_PACKET with id, title, token and fetch type; gid comes from its own
 * group_id, so an entry without one fails isValid.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InNewRedPacket extends BarrBody {
    public int type;
    public int redpacket_id;
    public String title;
    public String token;
    public int fetch_type;
    public String group_id;
    public int sender_identity;

    @Override
    public void genGroupId() {
        gid = group_id;
    }
    @Override
    public int getMessageType() {
        return Constants.TYPE_I_NEW_RED_PACKET;
    }
}
