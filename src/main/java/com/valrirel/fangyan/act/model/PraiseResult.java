/*
 * Extends BaseResult with an ErrorInfo err and a DataInfo payload.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class PraiseResult extends BaseResult {

    public ErrorInfo err;
    public DataInfo data;

}
