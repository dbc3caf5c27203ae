package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.core.mapping.account.BaseResult;

/**
 * Response wrapper carrying one AuthCondition as its data payload.
 */
public class AuthConditionResult extends BaseResult {
    public AuthCondition data;
}
