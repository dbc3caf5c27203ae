/*
 * Response model that extends BaseResult; its data carries one AuthCondition object.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class AuthConditionResult extends BaseResult {
    public AuthCondition data;
}
