/*
 * Response wrapper extending BaseResult whose data payload is a BalanceData.
 */
package com.valrirel.fangyan.core.paymodel;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class BalanceDataResult extends BaseResult {
    public BalanceData data;
}
