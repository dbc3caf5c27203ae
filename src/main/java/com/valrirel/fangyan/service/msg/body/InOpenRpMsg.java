/*
 * Body for TYPE_I_OPEN_RP_MSG with amount and income fields; gid comes from its own group_id
 * field.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InOpenRpMsg extends BarrBody{

    public String amount;

    public float income;

    public float auther_income_income;

    public String group_id;

    public String vid;

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_OPEN_RP_MSG;
    }


    @Override
    public void genGroupId() {
        gid = group_id;
    }

}
