package com.valrirel.fangyan.service.msg.body;

public class InSysNotify extends BarrBody {

    @Override
    public int getMessageType() {
        return 1793;
    }

    /**
     * Hides BarrBody.ct with the same type. compareTo reads the inherited field.
     */
    public long ct;

    public int msg_id;

}
