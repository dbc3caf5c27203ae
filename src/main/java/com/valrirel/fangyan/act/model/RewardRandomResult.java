/*
 * Response model that extends BaseResult; its data is an array of strings.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class RewardRandomResult extends BaseResult {
    public String[] data;
}
