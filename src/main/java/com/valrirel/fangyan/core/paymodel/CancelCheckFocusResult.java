/*
 * Response wrapper extending BaseResult whose data payload is a single int.
 */
package com.valrirel.fangyan.core.paymodel;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class CancelCheckFocusResult extends BaseResult {
    public int data;
}
