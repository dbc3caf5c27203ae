package com.valrirel.fangyan.service.msg.body;

public class InFreeRPCount extends BarrBody {

    @Override
    public int getMessageType() {
        return 777;
    }

    public String group_id;

    public int total;

    public int remain_count;

    public int total_seconds;

    public int type;

    public String msg;

    /**
     * This ct hides BarrBody's long ct, which compareTo reads.
     */
    public int ct;

    @Override
    public void genGroupId() {
        gid = group_id;
    }

    @Override
    public boolean isValid(String gid) {
        return true;
    }
}
