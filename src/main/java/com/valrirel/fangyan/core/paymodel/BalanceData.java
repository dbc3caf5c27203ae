/*
 * Account balance snapshot with income, frozen and total amounts, profile fields and virtual coin
 * spending. toString renders every field on one line for logging and prints null when
 * virtualcoin_spend is absent.
 */
package com.valrirel.fangyan.core.paymodel;

import com.valrirel.fangyan.act.model.CoinOut;

public class BalanceData {
    public float total_amount;
    public float today_income;
    public float freeze_amount;
    public String nick;
    public String user_id;
    public String avatar;
    /**
     * May be absent in a reply; toString checks it before calling its toString.
     */
    public CoinOut virtualcoin_spend;

    @Override
    public String toString() {
        return "BalanceDataResult total_amount : " + total_amount 
                + " today_income: " + today_income 
                + "  freeze_amount : " + freeze_amount 
                + "  nick : " + nick 
                + " user_id : " + user_id
                + " avatar : " + avatar
                + " virtualcoin_spend : " + (virtualcoin_spend == null ? "null" : virtualcoin_spend.toString());
    }
}
