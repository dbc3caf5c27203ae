/*
 * Body for TYPE_I_MONEY_CHANGE; check passes only when today and total are both zero or more.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InMoneyChange extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_MONEY_CHANGE;
    }

    public float today;

    public float total;

    public boolean check() {
        return today >= 0 && total >= 0;
    }

}
