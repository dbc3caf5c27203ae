package com.valrirel.fangyan.service.msg.body;

public class InMoneyChange extends MsgBody {

    @Override
    public int getMessageType() {
        return 514;
    }

    public float today;

    public float total;

    public boolean check() {
        // Negative values are rejected. Zero passes.
        return today >= 0 && total >= 0;
    }

}
