/*
 * Extends BaseResult with a data field holding a TicketIncome.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class TicketIncomeResult extends BaseResult {
    public TicketIncome data;
}
