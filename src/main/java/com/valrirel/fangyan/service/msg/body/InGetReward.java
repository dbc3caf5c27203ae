package com.valrirel.fangyan.service.msg.body;

public class InGetReward extends BarrBody {

    @Override
    public int getMessageType() {
        return 775;
    }

    /**
     * Hides BarrBody.ct. toString prints this field, while compareTo reads the inherited one.
     */
    public long ct;

    public String token;

    public String avatars;

    public float money;

    @Override
    public String toString() {
        return "InGetReward:ct:" + ct +",token:" + token + ",avatars:"
                + avatars+",money:"+money;
    }
}
