/*
 * Adds a BalanceData payload to the fields inherited from BaseResult.
 */
package com.valrirel.fangyan.core.mapping.pay;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class BalanceDataResult extends BaseResult {

    public BalanceData data;
}
