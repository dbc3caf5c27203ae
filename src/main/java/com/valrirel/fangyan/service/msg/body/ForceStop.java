package com.valrirel.fangyan.service.msg.body;

public class ForceStop extends BarrBody {

    @Override
    public int getMessageType() {
        return 785;
    }

    public String group_id;

    public String msg;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
