package com.valrirel.fangyan.service.msg.body;

public class InRedPacketOpened extends BarrBody {

    @Override
    public int getMessageType() {
        return 778;
    }

    public String group_id;

    public String msg;

    /**
     * Hides BarrBody's long ct. compareTo reads the inherited field.
     */
    public int ct;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
