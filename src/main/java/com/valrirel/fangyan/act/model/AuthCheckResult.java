package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.core.mapping.account.BaseResult;

/**
 * Response wrapper whose payload is a single string in data.
 */
public class AuthCheckResult extends BaseResult {
    public String data;
}
