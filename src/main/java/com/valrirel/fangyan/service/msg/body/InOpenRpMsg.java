package com.valrirel.fangyan.service.msg.body;

public class InOpenRpMsg extends BarrBody{

    public String amount;

    public float income;

    public float auther_income_income;

    public String group_id;

    /**
     * Hides BarrBody.vid. The base init fills the inherited field.
     */
    public String vid;

    @Override
    public int getMessageType() {
        return 780;
    }


    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
