package com.valrirel.fangyan.service.msg.body;

public class InSendRpAnchor extends BarrBody{

    @Override
    public int getMessageType() {
        return 779;
    }

    public String group_id;
    public String title;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
