package com.valrirel.fangyan.service.msg.body;

public class InGlobalSys extends BarrBody {

    @Override
    public int getMessageType() {
        return 1792;
    }

    public long ct;

    public int type;

    public String msg;

    @Override
    public boolean isValid(String gid) {
        return true;
    }
}
