/*
 * Serializable set of four float amounts: income, expend, balance and freeze.
 */
package com.valrirel.fangyan.act.model;

import java.io.Serializable;

public class TicketIncome implements Serializable {
    public float income;
    public float expend;
    public float balance;
    public float freeze;

    /**
     * Prints all four amounts in a brace-wrapped form; income 1.5 with the rest zero gives
     * TicketIncome:{income:1.5,expend:0.0,balance:1.5,freeze:0.0}.
     */
    @Override
    public String toString() {
        return "TicketIncome:{income:" + income + ",expend:" + expend + ",balance:" + balance + ",freeze:" + freeze + "}";
    }
}
