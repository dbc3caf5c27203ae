/*
 * Extends BaseResult with an err field holding an ErrorInfo.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class RewardResult extends BaseResult{
    public ErrorInfo err;
}
