package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InGlobalSys extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_GLOBAL_SYS;
    }

    public long ct;

    public int type;

    public String msg;

    @Override
    public boolean isValid(String gid) {
        return true;
    }
}
