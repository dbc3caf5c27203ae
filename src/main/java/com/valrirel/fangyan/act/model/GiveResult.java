package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

/**
 * Response wrapper adding a reason_msg string to the base result.
 */
public class GiveResult extends BaseResult {
    public String reason_msg;
}
