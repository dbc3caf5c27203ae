/*
 * Body for TYPE_I_TASK_INCOME carrying income as text.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InTaskIncome extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_TASK_INCOME;
    }

    public String income;
}
