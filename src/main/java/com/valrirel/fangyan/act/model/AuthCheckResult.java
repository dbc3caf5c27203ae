/*
 * Response model that extends BaseResult and carries a single string payload in data.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class AuthCheckResult extends BaseResult {
    public String data;
}
