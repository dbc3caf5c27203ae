/*
 * Body for TYPE_I_VIRTUAL_MONEY_CHANGE with income and spend amounts and balances.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InVirtualMoneyChange extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_VIRTUAL_MONEY_CHANGE;
    }

    //收入事宜币及事宜币币账户余额
    public float income_income;

    public float spend_income;

    public float income_balance;

    public float spend_balance;

    public int uid;

    public long ct;

    /**
     * Passes only for a strictly positive income_income, so zero fails.
     */
    public boolean check() {
        return income_income > 0;
    }

}
