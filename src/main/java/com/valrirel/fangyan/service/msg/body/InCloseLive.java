package com.valrirel.fangyan.service.msg.body;

public class InCloseLive extends BarrBody {

    @Override
    public int getMessageType() {
        return 781;
    }

    public String group_id;

    /**
     * This int ct hides BarrBody's long ct. compareTo reads the inherited field.
     */
    public int ct;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
