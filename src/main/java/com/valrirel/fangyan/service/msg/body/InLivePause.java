package com.valrirel.fangyan.service.msg.body;

public class InLivePause extends BarrBody {

    @Override
    public int getMessageType() {
        return 782;
    }

    public String group_id;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

    /**
     * Hides BarrBody's long ct. compareTo reads the inherited field.
     */
    public int ct;

}
